package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.application.EDT
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rd.ide.requests.ChangeScope
import com.jetbrains.rdserver.requests.BackendRdRequestProcessor
import com.jetbrains.rdserver.requests.RequestExecutionContext
import com.jetbrains.rdserver.ui.feelLuckUi.ActionFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

/** Runs the action a client asked for, when it is enabled there, and waits for an action that completes later. */
class BackendCallActionRequestProcessor : BackendRdRequestProcessor<RdCallActionRequest> {
  /** Performs an action the client called; an action that goes on after it returns gives its completion. */
  fun interface Handler {
    /**
     * Return null when the action is done on return; otherwise execute waits for the completion.
     */
    fun perform(action: AnAction, event: AnActionEvent, context: RequestExecutionContext): AsyncCompletion?

    /** The end of an action that goes on after it returns. */
    class AsyncCompletion(val completion: Deferred<*>)
  }

  /** Performs the action at once. */
  private val handler = Handler { action, event, _ -> action.actionPerformed(event); null }

  override val description: String
    get() = "Call action"

  override suspend fun execute(context: RequestExecutionContext, changeScope: ChangeScope, request: RdCallActionRequest) {
    val actionManager = ActionManagerEx.getInstanceEx()
    val action = actionManager.getAction(request.actionId)
    if (action == null) {
      LOG.warn("No action with id ${request.actionId}")
      return
    }
    // Filled by the handler inside the EDT block and awaited only after leaving it, so the UI
    // thread isn't held while the action finishes.
    val asyncCompletion = AtomicReference<Handler.AsyncCompletion?>()
    withContext(Dispatchers.EDT) {
      // Updated on a copy of the template presentation, so the shared one is not changed.
      val event = AnActionEvent(context.dataContext, action.templatePresentation.clone(), request.place)
      action.update(event)
      // A disabled action is silently not run, and the request still completes normally.
      if (!event.presentation.isEnabled) return@withContext
      coroutineScope(BackendCallActionRequestProcessorTryInvokeActionJobClosure(
        BackendFeelLuckyUiHelper.getInstance(context.session), ActionFeelLuckyUiMarker(), actionManager, action, event, request,
        context.dataContext, asyncCompletion, this@BackendCallActionRequestProcessor, context))
    }
    // Null when the action was disabled or finished on return.
    asyncCompletion.get()?.completion?.await()
  }

  internal fun invokeActionHandler(action: AnAction, event: AnActionEvent, context: RequestExecutionContext): Handler.AsyncCompletion? =
    handler.perform(action, event, context)
}
