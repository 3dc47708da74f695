/*
 * Describes a client build for serialization: its product code, version, URLs, optional archives
 * and runtime, plugins, and JVM option strings.
 */
package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/**
 * Properties without defaults, even the nullable compatibleJreUrl, must be present in serialized
 * input by default, while null-defaulted ones may be omitted. Reading clientUrl or jreUrl in
 * Kotlin source fails to compile, yet both are still serialized.
 */
@Serializable
data class ClientInfo(
    val productCode: String,
    val version: String,
    val clientArchive: FeatureFlags? = null,
    val jreArchive: FeatureFlags? = null,
    val compatibleClientUrl: String,
    @Deprecated(
        message = "Do not use, only compatibleClientUrl defines a unique ID for client",
        level = DeprecationLevel.ERROR
    )
    val clientUrl: String,
    val compatibleJreUrl: String?,
    @Deprecated(
        message = "Do not use, only compatibleJreUrl defines a unique ID for jre",
        level = DeprecationLevel.ERROR
    )
    val jreUrl: String?,
    val jdk: Jdk? = null,
    val components: List<FeatureFlags>,
    val symbolsArchive: FeatureFlags? = null,
    val launcher: Runtime? = null,
    val plugins: Set<Capability>,
    val vmOptions: String? = null,
    val agentArgs: String? = null,
    val sourcesArchive: FeatureFlags? = null,
)
