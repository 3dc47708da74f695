package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/**
 * When the url is absent from the input, it decodes as null.
 */
@Serializable
data class Jdk(val version: String, val url: String? = null)
