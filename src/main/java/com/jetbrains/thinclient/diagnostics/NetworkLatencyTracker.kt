/*
 * Publishes the latest network latency as a read-only reactive property that starts as
 * NotInitialized. Each report replaces the value: a negative latency means NoConnectionToHost, and
 * any other value means Connected. A Connected report also starts a background timer that turns
 * the value into NoValueFromGateway if no newer report comes before the stale timeout.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.rd.util.launchBackground
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.settings.timing.TimingSettings
import kotlinx.coroutines.delay

class NetworkLatencyTracker(connectionLifetime: Lifetime) {
    /**
     * Child lifetimes end with the connection lifetime, and next() ends the previous child, so at
     * most one stale timer is pending.
     */
    private val staleStatusCheckLifetimes = SequentialLifetimes(connectionLifetime)

    private val _networkLatency: Property<ThinClientNetworkLatency> = Property(ThinClientNetworkLatency.NotInitialized)
    val networkLatency: IPropertyView<ThinClientNetworkLatency> = _networkLatency

    fun reportNetworkLatency(latency: Int) {
        // Taken before the branch so that a negative report also cancels a pending stale timer.
        val staleCheckLifetime = staleStatusCheckLifetimes.next()
        if (latency < 0) {
            _networkLatency.value = ThinClientNetworkLatency.NoConnectionToHost
        }
        else {
            _networkLatency.value = ThinClientNetworkLatency.Connected(latency)

            // If no new value arrives before the timeout, the reported latency is stale,
            // so the status is reset. A newer report terminates this lifetime first.
            staleCheckLifetime.launchBackground {
                delay(TimingSettings.staleStatusTimeout().value)
                // Keeps the last reading: a report of 42 becomes NoValueFromGateway(42) once the
                // timeout passes.
                _networkLatency.value = ThinClientNetworkLatency.NoValueFromGateway(latency)
            }
        }
    }
}
