package com.jetbrains.rdserver.session

/** The answer to an incoming peer connection. */
enum class ConfirmationState { ACCEPTED, USER_DECLINED, GUEST_LIMIT_REACHED, PASSWORD_REQUIRED }
