package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/**
 * Names match exactly; an unknown transport fails the whole record.
 */
@Serializable
enum class TransportType { TCP, QUIC, TURN }
