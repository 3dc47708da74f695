/*
 * Calls poll on a connection holder over and over at a fixed interval.
 */
package com.intellij.platform.split.connection.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration

/**
 * The first poll runs at once, and the loop ends when the scope is cancelled.
 */
internal suspend fun CoroutineScope.pollingLoop(connectionHolder: ConnectionHolder, interval: Duration) {
  while (isActive) {
    connectionHolder.poll()
    delay(interval)
  }
}
