package com.intellij.platform.split.connection

import com.jetbrains.codeWithMe.model.Transport

/** How a split client is connected to the host. */
enum class TransportType {
  DIRECT, WEB_SOCKET, RELAY;

  fun convert(): Transport = when (this) {
    DIRECT -> Transport.Direct
    WEB_SOCKET -> Transport.WebSocket
    RELAY -> Transport.Relay
  }
}
