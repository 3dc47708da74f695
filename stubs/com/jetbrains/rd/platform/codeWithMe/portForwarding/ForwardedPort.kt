// Stand-in for the rd platform's port-forwarding model: a forwarded port, its configuration and the
// listener told of changes to a client's ports.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import javax.swing.Icon

enum class PortType { GLOBAL, PER_CLIENT_DIRECT, PER_CLIENT_REVERSED }

sealed class PortConfiguration {
  data class UrlExposure(val exposedUrl: String) : PortConfiguration()
  data class TcpForwarding(val type: PortType) : PortConfiguration()
}

fun PortConfiguration.isExposedPort(): Boolean = this is PortConfiguration.UrlExposure

fun PortConfiguration.isPerClientReversedForwardedPort(): Boolean =
  this is PortConfiguration.TcpForwarding && type == PortType.PER_CLIENT_REVERSED

interface ForwardedPort {
  val name: String?
  val targetPortNumber: Int
  val labels: Set<String>
  val configuration: PortConfiguration
}

interface PerClientPortListener {
  fun portAdded(session: ClientAppSession, port: ForwardedPort) {}
  fun portRemoved(session: ClientAppSession, port: ForwardedPort) {}
  fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {}
  fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {}
  fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {}
  fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {}
  fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {}
  fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {}
  fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {}
}
