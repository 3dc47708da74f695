// Stand-in for the host platform's message dialogs: their exit codes.
package com.intellij.openapi.ui

object Messages {
  const val OK = 0
  const val CANCEL = 2
}
