package com.intellij.cwm.plugin.ports

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType

/** A row of the port table: the port number as typed, and how the port is forwarded. */
class UiForwardedPort(var port: String, val type: PortType) {
  /**
   * Port 8080 prints as "8080 (" then the type, then ")".
   */
  override fun toString(): String = "$port ($type)"
}
