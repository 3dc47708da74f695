package com.intellij.platform.split.connection.impl

import java.net.URI

/** A connection's transport over a web socket to the given server. */
class CwmWebSocketTransport(val uri: URI)
