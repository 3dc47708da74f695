package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType

/** A client port that the backend serves on its own [attributes]' preferred port number. */
class PerClientTcpReversedForwardingConfigurationImpl(val attributes: PerClientTcpForwardingConfigurationImpl.Attributes) :
  PortConfiguration.TcpForwarding(PortType.PER_CLIENT_REVERSED)
