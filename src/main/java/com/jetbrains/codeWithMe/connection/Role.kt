package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/**
 * Decoded by constant name; any other text fails deserialization.
 */
@Serializable
enum class Role { HOST, GUEST }
