/*
 * Describes one product build as serializable data: codes, download locations, capability
 * components, and optional plugin and runtime build details.
 */
package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from serialized input; baseUrl and jreUrl are still
 * serialized, but their error-level deprecation stops Kotlin code from using them.
 */
@Serializable
data class ProductInfo(
  val productCode: String,
  val buildNumber: String,
  @Deprecated(
    ("Do not use, only compatibleClientUrl defines a unique ID for client"),
    level = DeprecationLevel.ERROR
  )
  val baseUrl: String,
  val clientUrl: String?,
  @Deprecated(
    ("Do not use, only compatibleJreUrl defines a unique ID for jre"),
    level = DeprecationLevel.ERROR
  )
  val jreUrl: String?,
  val components: Set<Capability>,
  val plugins: List<Participant>? = null,
  val jreBuild: String? = null,
  val jreVersion: String? = null
)
