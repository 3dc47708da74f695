// Stand-in for the host platform's runner of ModCommands (an application service).
package com.intellij.modcommand

import com.intellij.openapi.editor.Editor

interface ModCommandExecutor {
  sealed interface BatchExecutionResult {
    val message: String?
  }

  enum class Result(override val message: String?) : BatchExecutionResult { SUCCESS(null), NOTHING("Nothing to do") }

  class Error(override val message: String) : BatchExecutionResult

  fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?)

  fun executeInBatch(context: ActionContext, command: ModCommand): BatchExecutionResult
}
