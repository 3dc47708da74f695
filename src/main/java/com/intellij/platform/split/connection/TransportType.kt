package com.intellij.platform.split.connection

import com.jetbrains.codeWithMe.model.Transport

/** How a split client is connected to the host. */
enum class TransportType(val stringId: String) {
  /**
   * stringId is separate from the constant names; convert's when has no else branch, so it must
   * cover every constant.
   */
  DIRECT("direct"), WEB_SOCKET("websocket"), RELAY("relay");

  /** The transport as the collaboration server is told it. */
  fun convert(): Transport = when (this) {
    DIRECT -> Transport.Direct
    WEB_SOCKET -> Transport.WebSocket
    RELAY -> Transport.Relay
  }
}
