/*
 * Suspends until a connection finishes connecting, then returns the state it settled on.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.platform.split.connection.property.ConnectingState
import com.intellij.platform.split.connection.property.ConnectionState
import com.jetbrains.rd.util.threading.coroutines.nextValue

/**
 * Waits for the first value of connected that is not ConnectingState and returns it.
 */
internal suspend fun awaitConnectedValue(connectionHolder: ConnectionHolder): ConnectionState =
  connectionHolder.controller.connected.nextValue { it != ConnectingState }
