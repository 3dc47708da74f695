package com.intellij.platform.split.connection.widget

import com.intellij.openapi.components.service
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

/** A wire's traffic as counted so far. */
interface WireStats {
  val name: String
  val bytesSent: Long
  val bytesReceived: Long
}

/** The wires whose traffic is shown, each while its lifetime lasts. */
class WireStatsRegistryService {
  /**
   * Copy-on-write, so reads and iteration need no lock while wires register or terminate.
   */
  private val wires = CopyOnWriteArrayList<WireStats>()

  fun register(lifetime: Lifetime, wire: WireStats) {
    wires.add(wire)
    lifetime.onTermination { wires.remove(wire) }
  }

  /**
   * A snapshot copy; later registrations and removals do not show in it.
   */
  fun getRegisteredWires(): List<WireStats> = wires.toList()

  companion object {
    fun getInstance(): WireStatsRegistryService = service()
  }
}

object WireStatsPresentationUtil {
  /**
   * Integer division rounds down: 1023 bytes shows as 0 KiB, 2047 as 1 KiB.
   */
  fun getWireStatsPresentableText(wires: List<WireStats>): String =
    wires.joinToString("\n") { "${it.name}: sent ${it.bytesSent / 1024} KiB, received ${it.bytesReceived / 1024} KiB" }
}
