package com.jetbrains.codeWithMe.model

/** How a client reaches the host, as the collaboration server is told it. */
enum class Transport { Direct, WebSocket, Relay }
