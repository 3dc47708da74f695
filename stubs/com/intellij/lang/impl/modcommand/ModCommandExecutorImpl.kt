// Stand-in for the host platform's ModCommand runner: every command it is given is kept, in order, as run; an
// error message ends a batch with that error.
package com.intellij.lang.impl.modcommand

import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModNothing
import com.intellij.openapi.editor.Editor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Only records commands and never changes files, unlike the platform's executor, which applies
 * them.
 */
open class ModCommandExecutorImpl : ModCommandExecutor {
  /** The commands run so far. */
  val executed: MutableList<ModCommand> = CopyOnWriteArrayList()

  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    flatten(command).forEach { executed.add(it) }
  }

  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult {
    val commands = flatten(command).filter { it != ModNothing }
    if (commands.isEmpty()) return ModCommandExecutor.Result.NOTHING
    for (each in commands) {
      if (each is ModDisplayMessage && each.kind == ModDisplayMessage.MessageKind.ERROR) return ModCommandExecutor.Error(each.messageText)
      executed.add(each)
    }
    return ModCommandExecutor.Result.SUCCESS
  }

  private fun flatten(command: ModCommand): List<ModCommand> =
    if (command is ModCompositeCommand) command.commands().flatMap(::flatten) else listOf(command)
}
