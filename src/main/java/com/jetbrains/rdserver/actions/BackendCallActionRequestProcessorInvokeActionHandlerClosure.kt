package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rdserver.requests.RequestExecutionContext
import java.util.concurrent.atomic.AtomicReference

// Runs the action handler inside the command.
internal class BackendCallActionRequestProcessorInvokeActionHandlerClosure(
  private val asyncCompletion: AtomicReference<BackendCallActionRequestProcessor.Handler.AsyncCompletion?>,
  private val processor: BackendCallActionRequestProcessor,
  private val action: AnAction,
  private val actionEvent: AnActionEvent,
  private val executorContext: RequestExecutionContext,
) : Runnable {
  override fun run() {
    // A Runnable for executeCommand. The completion is kept so execute can await it after the
    // command returns.
    asyncCompletion.set(processor.invokeActionHandler(action, actionEvent, executorContext))
  }
}
