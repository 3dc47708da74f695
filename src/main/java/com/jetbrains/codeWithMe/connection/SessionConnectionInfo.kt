/*
 * Carries the details for joining a session as one kotlinx-serializable value, encoding both URIs
 * through UriSerializer.
 */
package com.jetbrains.codeWithMe.connection

import java.net.URI
import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be missing when decoding; the rest are required.
 */
@Serializable
data class SessionConnectionInfo(
    val sessionName: String,
    val token: String? = null,
    @Serializable(with = UriSerializer::class)
    val serverUri: URI,
    @Serializable(with = UriSerializer::class)
    val relayUri: URI,
    val transport: TransportType? = null,
    val capabilities: Set<Capability>,
    val userName: String? = null,
    val participants: List<Participant>,
    val port: Int? = null,
    val settings: FeatureFlags? = null,
)
