/*
 * Runs one backend action invocation as a suspending job. It works inside a UI-interaction marker
 * scope and the action manager's callbacks, and either runs the action handler through a
 * CommandProcessor command or calls the processor's handler directly. The shared asyncCompletion
 * reference receives the direct handler result and is also handed to the command-branch closure.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.command.CommandProcessor
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rdserver.requests.RequestExecutionContext
import com.jetbrains.rdserver.ui.feelLuckUi.ActionFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

/**
 * Each execution job is executed in action callbacks
 */
internal class BackendCallActionRequestProcessorTryInvokeActionJobClosure(
  private val feelLuckyUiHelper: BackendFeelLuckyUiHelper,
  private val marker: ActionFeelLuckyUiMarker,
  private val actionManager: ActionManagerEx,
  private val action: AnAction,
  private val actionEvent: AnActionEvent,
  private val request: RdCallActionRequest,
  private val dataContext: DataContext,
  private val asyncCompletion: AtomicReference<BackendCallActionRequestProcessor.Handler.AsyncCompletion?>,
  private val processor: BackendCallActionRequestProcessor,
  private val executorContext: RequestExecutionContext,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope parameter is not used; all the work happens inside the nested wrappers below.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    feelLuckyUiHelper.executeWithUiInteractionMarker(marker) {
      // The action callbacks surround the whole branch, so listeners see both the command path and
      // the direct path.
      actionManager.performWithActionCallbacks(action, actionEvent) {
        // The request flag picks the branch; the project is read every time but used only by the
        // command branch.
        val insideCommand = request.isInsideCommand
        val project = dataContext.getProject()
        if (insideCommand) {
          // Runs the action handler wrapped in an undoable command
          CommandProcessor.getInstance()
            .executeCommand(project,
                            BackendCallActionRequestProcessorInvokeActionHandlerClosure(
                              asyncCompletion, processor, action, actionEvent, executorContext),
                            null, null)
        }
        else {
          // On the direct path without a command, the handler's return value overwrites the shared
          // reference for readers outside this job.
          asyncCompletion.set(processor.invokeActionHandler(action, actionEvent, executorContext))
        }
      }
      // The explicit Unit makes the marker block's value Unit instead of the result of
      // performWithActionCallbacks.
      Unit
    }
  }
}
