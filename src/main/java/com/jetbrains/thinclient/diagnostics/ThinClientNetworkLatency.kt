package com.jetbrains.thinclient.diagnostics

/**
 * The network latency between this client and its host, as last reported.
 */
sealed class ThinClientNetworkLatency {
  /**
   * No report has arrived yet, which is distinct from having lost the connection.
   */
  object NotInitialized : ThinClientNetworkLatency()
  object NoConnectionToHost : ThinClientNetworkLatency()
  data class Connected(val latency: Int) : ThinClientNetworkLatency()
  /** The last report, [latency], is older than the stale-status timeout. */
  data class NoValueFromGateway(val latency: Int) : ThinClientNetworkLatency()
}
