package com.jetbrains.thinclient.connection.state

/** The client's connection life-cycle state machine: the connection state holder. */
typealias ConnectionStateHandler = com.intellij.platform.split.connection.state.ConnectionStateHolder
