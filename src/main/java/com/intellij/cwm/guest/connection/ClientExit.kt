package com.intellij.cwm.guest.connection

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.thinclient.connection.ConnectionCode

/** What happened with the connection that ended with [exitCode]. */
internal fun connectionCodeOf(exitCode: Int): ConnectionCode = ConnectionCode.fromExitCode(exitCode)

/** Ends the client process once its connection ended with [exitCode]. */
internal fun exitClient(exitCode: Int) {
  // Logs the raw exit code next to the ConnectionCode it maps to, so the log shows both the number
  // and its meaning.
  Logger.getInstance(GuestConnectionController::class.java).info("Client exits: ${connectionCodeOf(exitCode)} ($exitCode)")
  // Forced exit without a confirmation prompt and without a restart.
  ApplicationManager.getApplication().exit(true, true, false)
}
