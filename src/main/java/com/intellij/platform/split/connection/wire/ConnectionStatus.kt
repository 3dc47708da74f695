package com.intellij.platform.split.connection.wire

/**
 * Fewer states than ConnectionStateKind: nothing for faulted, declined or terminated.
 */
enum class ConnectionStatus { CONNECTING, CONNECTED, CLOSED }
