package com.jetbrains.rdserver.portForwarding

/**
 * Port 0 is excluded, and 65535 is the largest 16-bit port number.
 */
object PortForwardingConfiguration {
  /** The TCP port numbers that may be forwarded. */
  val validPortsRange: IntRange = 1..65535
}
