package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

/**
 * Icon and text stay empty until an icon or state update arrives.
 */
class ForwardedPortStatus {
  val icon: Property<Icon?> = Property(null)
  val text: Property<String> = Property("")
}

/** A row of the port-forwarding tab: the editable values of one forwarded port. */
abstract class ForwardedPortUiData(port: ForwardedPort?) {
  val forwardedPortProperty: Property<ForwardedPort?> = Property(port)
  val nameProperty: Property<String> = Property(port?.name ?: "")
  val descriptionProperty: Property<String> = Property("")
  val tooltipProperty: Property<String?> = Property(null)
  val isReadOnlyProperty: Property<Boolean> = Property(false)
  /**
   * Without a port this is empty. toIntOrNull then gives null, so number lookups never match this
   * row through it.
   */
  val remotePortValueProperty: Property<String> = Property(port?.targetPortNumber?.toString() ?: "")
  /**
   * Must stay declared after remotePortValueProperty, which it reads. Exposed ports show their
   * URL; other ports show the remote port text, for example "8080" for target 8080.
   */
  val localPortValueProperty: Property<String> =
    Property((port?.configuration as? PortConfiguration.UrlExposure)?.exposedUrl ?: remotePortValueProperty.value)
  val statusProperty: ForwardedPortStatus = ForwardedPortStatus()

  val name: String get() = nameProperty.value

  fun updateStateDependentData(state: ServerSocketPortState) {
    statusProperty.text.set(state.name)
  }
}

class ForwardedDirectPortUiData(port: ForwardedPort?) : ForwardedPortUiData(port)

class ForwardedExposedPortUiData(port: ForwardedPort?) : ForwardedPortUiData(port)

class ForwardedReversePortUiData(port: ForwardedPort?) : ForwardedPortUiData(port)

object ForwardPortUiDataFactory {
  @Suppress("UNUSED_PARAMETER")
  fun createUiDataFromForwardedPort(lifetime: Lifetime, port: ForwardedPort): ForwardedPortUiData = when {
    // Reversed wins over exposed when both checks hold.
    port.configuration.isPerClientReversedForwardedPort -> ForwardedReversePortUiData(port)
    port.configuration.isExposedPort -> ForwardedExposedPortUiData(port)
    else -> ForwardedDirectPortUiData(port)
  }
}
