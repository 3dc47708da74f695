// Stand-in for the host platform's message dialogs: their exit codes; a message shown goes to the log (no dialogs here).
package com.intellij.openapi.ui

import com.intellij.openapi.diagnostic.Logger

object Messages {
  const val OK = 0
  const val CANCEL = 2

  @JvmStatic
  fun showErrorDialog(message: String, title: String) = Logger.getInstance(Messages::class.java).warn("$title: $message")

  @JvmStatic
  fun showInfoMessage(message: String, title: String) = Logger.getInstance(Messages::class.java).info("$title: $message")
}
