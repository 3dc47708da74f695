/*
 * Holds one session's settings as an immutable serializable record: a required core plus optional
 * extras.
 */
package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/**
 * Decoded input may leave out any field with a default, but name, id, role, source and target must
 * be present.
 */
@Serializable
data class SessionConfig(
    val name: String,
    val id: String,
    val role: Role,
    val token: String? = null,
    val secret: String? = null,
    val source: FeatureFlags,
    val target: FeatureFlags,

    val enabled: Boolean = false,
    val endpoints: List<FeatureFlags>? = null,
    val fallback: FeatureFlags? = null,
    val config: Runtime? = null,
    val capabilities: Set<Capability>? = null,
    val experimental: Boolean? = null,
    val description: String? = null,
    val properties: Map<String, String>? = null,
    val label: String? = null,
    val extra: Boolean? = null,
)
