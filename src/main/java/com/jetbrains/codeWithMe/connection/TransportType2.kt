package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

@Serializable
enum class TransportType2 { TCP, QUIC, TURN }
