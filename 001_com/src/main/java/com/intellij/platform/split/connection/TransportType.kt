package com.intellij.platform.split.connection

/** How a split client is connected to the host. */
enum class TransportType(val stringId: String) {
  DIRECT("direct"), WEB_SOCKET("websocket"), RELAY("relay");
}
