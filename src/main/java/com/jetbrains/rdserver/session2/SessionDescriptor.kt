package com.jetbrains.rdserver.session2

/** Who an incoming peer connection comes from. */
data class SessionDescriptor(val peerName: String, val peerId: String)
