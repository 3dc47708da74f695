/*
 * Carries connection details as one serializable value, requiring only the token.
 */
package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be absent when decoding.
 */
@Serializable
data class ConnectionInfo(
    val token: String,
    val name: String? = null,
    val host: String? = null,
    val path: String? = null,
    val user: String? = null,
    val secret: String? = null,
)
