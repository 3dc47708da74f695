package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration

/**
 * The member below is an extension property, so callers bring it into scope with an import or
 * `with(ForwardedPortUtil)`.
 */
object ForwardedPortUtil {
  /** A TCP port that a component forwarded for itself (it carries labels), not one the user asked for. */
  val ForwardedPort.isNonUserTcpPort: Boolean
    get() = configuration is PortConfiguration.TcpForwarding && labels.isNotEmpty()
}
