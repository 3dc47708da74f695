// Stand-in for the rd platform's port-forwarding model: a forwarded port, its configuration, direction and
// presentation, and the listener told of changes to a client's ports.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import javax.swing.Icon

enum class PortType { GLOBAL, PER_CLIENT_DIRECT, PER_CLIENT_REVERSED }

abstract class PortConfiguration {
  data class UrlExposure(val exposedUrl: String) : PortConfiguration()
  open class TcpForwarding(val type: PortType) : PortConfiguration()
}

val PortConfiguration.isExposedPort: Boolean get() = this is PortConfiguration.UrlExposure

val PortConfiguration.isGlobalForwardedPort: Boolean
  get() = this is PortConfiguration.TcpForwarding && type == PortType.GLOBAL

val PortConfiguration.isPerClientDirectForwardedPort: Boolean
  get() = this is PortConfiguration.TcpForwarding && type == PortType.PER_CLIENT_DIRECT

val PortConfiguration.isPerClientReversedForwardedPort: Boolean
  get() = this is PortConfiguration.TcpForwarding && type == PortType.PER_CLIENT_REVERSED

/** Which side listens: DIRECT ports listen on the client for a backend port, REVERSED ones on the backend. */
enum class PortDirectionType { DIRECT, REVERSED }

/** How a port is shown to the users. */
class PortPresentation(val name: String? = null)

interface ForwardedPort {
  val name: String?
  val targetPortNumber: Int
  /** The port number on the other side: the client's for a direct port, the backend's for a reversed one. */
  val counterpartPortNumber: Int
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
