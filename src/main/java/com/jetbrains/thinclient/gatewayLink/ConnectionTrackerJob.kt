/*
 * Runs the handler's connection tracker loop in the given scope only when gateway linking is
 * enabled, rethrowing any IllegalStateException from the loop unchanged.
 */
package com.jetbrains.thinclient.gatewayLink

import kotlinx.coroutines.CoroutineScope

internal class ConnectionTrackerJob(private val handler: GatewayLinkHandler) {
  suspend fun run(scope: CoroutineScope) {
    if (!GatewayLinkHandler.isEnabled()) return
        try {
            handler.linkConnectionLoop.runConnectionTrackerLoop(scope)
        } catch (e: IllegalStateException) {
            throw passException(e)
        }
  }

    /**
     * Returns Nothing, so it always throws the exception it receives.
     */
    private fun passException(e: IllegalStateException): Nothing {
        throw e
    }
}
