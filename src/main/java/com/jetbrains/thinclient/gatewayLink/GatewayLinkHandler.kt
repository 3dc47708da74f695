package com.jetbrains.thinclient.gatewayLink

import com.intellij.openapi.components.service
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.launch

/**
 * The link of this client to the local process that launched it, on the local port of the registry key
 * `thinclient.gateway.link.port` (0: no link). Tracks the link from the moment it is created.
 */
internal class GatewayLinkHandler {
  /**
   * The port is read once, at creation, so later registry changes are not picked up.
   */
  val linkConnectionLoop = GatewayLinkConnectionLoop(Registry.intValue(PORT_KEY))

  init {
    // Runs on the eternal scope, so nothing in this class ever stops the tracking.
    Lifetime.Eternal.coroutineScope.launch { ConnectionTrackerJob(this@GatewayLinkHandler).run(this) }
  }

  companion object {
    private const val PORT_KEY = "thinclient.gateway.link.port"

    /**
     * A port of 0 or below means there is no link.
     */
    fun isEnabled(): Boolean = Registry.intValue(PORT_KEY) > 0

    fun getInstance(): GatewayLinkHandler = service()
  }
}
