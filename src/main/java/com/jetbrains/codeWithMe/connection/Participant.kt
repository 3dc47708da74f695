package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/**
 * Both fields are required, so input lacking either fails to decode.
 */
@Serializable
data class Participant(val name: String, val role: Role)
