package com.intellij.platform.split.connection.a

/** The result of an incoming peer connection. */
enum class PeerConnectionResult { ACCEPTED, DECLINED, USER_DECLINED, GUEST_LIMIT_REACHED, PASSWORD_REQUIRED }
