// Stand-in for the rd platform's registry of forwarded ports.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

interface PortForwardingManager {
  val ports: List<ForwardedPort>

  fun isPortForwardingEnabled(): Boolean
  fun removePort(port: ForwardedPort): Boolean
  fun getPorts(label: String): List<ForwardedPort>
}
