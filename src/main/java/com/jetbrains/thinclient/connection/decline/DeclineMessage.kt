package com.jetbrains.thinclient.connection.decline

import com.intellij.platform.split.connection.ConnectionDeclineReason

/** What a client is told when the host declines its connection. */
class DeclineMessage(private val reason: ConnectionDeclineReason) {
  /**
   * The when has no else branch, so a new ConnectionDeclineReason fails compilation here until it
   * gets a text.
   */
  fun text(): String = when (reason) {
    ConnectionDeclineReason.UserDeclined -> "The host declined your request to join."
    ConnectionDeclineReason.GuestLimitReached -> "The session has as many guests as it allows."
    ConnectionDeclineReason.OtherControllerLaunched -> "Another client took control of the host."
    ConnectionDeclineReason.HostExit -> "The host is closing."
    ConnectionDeclineReason.PasswordRequired -> "The session needs a password."
  }
}
