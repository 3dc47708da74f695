package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType

/** A backend port that a client forwards to its own [Attributes.preferredPortNumber]. */
class PerClientTcpForwardingConfigurationImpl(val attributes: Attributes) : PortConfiguration.TcpForwarding(PortType.PER_CLIENT_DIRECT) {
  /**
   * The port number the forwarding should try to use; as a data class, two attributes with the
   * same number are equal.
   */
  data class Attributes(val preferredPortNumber: Int)
}
