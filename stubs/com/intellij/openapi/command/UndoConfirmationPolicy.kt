// Stand-in for the host platform's choice of whether undoing a command asks the user first.
package com.intellij.openapi.command

enum class UndoConfirmationPolicy { DEFAULT, REQUEST_CONFIRMATION, DO_NOT_REQUEST_CONFIRMATION }
