package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.openapi.components.service
import com.jetbrains.rdserver.ports.PortSpec
import java.net.InetAddress
import java.net.ServerSocket

/**
 * The host's unattended mode: it listens for clients on the given address and port and tells the direct join link.
 */
class UnattendedModeManagerImpl {
  @Volatile
  var unattendedMode: Boolean = false

  private var serverSocket: ServerSocket? = null

  fun initUnattendedMode(listenAddr: InetAddress?, port: PortSpec) {
    // The backlog is 50 pending connections. With no address given, the socket binds to loopback
    // only, so other hosts cannot connect.
    serverSocket = ServerSocket(port.port, 50, listenAddr ?: InetAddress.getLoopbackAddress())
  }

  /**
   * Null until initUnattendedMode has bound the socket.
   */
  fun remoteDevDirectLink(): String? = serverSocket?.let { "tcp://${it.inetAddress.hostAddress}:${it.localPort}" }

  companion object {
    @JvmStatic
    fun getInstance(): UnattendedModeManagerImpl = service()

    val shouldTrustAllProjects: Boolean get() = System.getProperty("remoteDev.trust.projects").toBooleanWithNumerics() ?: false

    /**
     * Accepts true/false or 1/0, ignoring case and surrounding spaces. Anything else, including
     * null, yields null.
     */
    fun String?.toBooleanWithNumerics(): Boolean? = when (this?.trim()?.lowercase()) {
      "true", "1" -> true
      "false", "0" -> false
      else -> null
    }
  }
}
