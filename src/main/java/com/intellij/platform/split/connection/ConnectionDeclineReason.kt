package com.intellij.platform.split.connection

/** Why the host declined a client's connection. */
enum class ConnectionDeclineReason { UserDeclined, GuestLimitReached, OtherControllerLaunched, HostExit, PasswordRequired }
