/*
 * Packages an action and its event as a suspend callback that starts the full IDE for the event's
 * project.
 */
package com.jetbrains.thinclient.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import kotlinx.coroutines.CoroutineScope

internal class OpenFullIdeFromEmbeddedFrontendProcessActionActionPerformedClosure(
  private val action: OpenFullIdeFromEmbeddedFrontendProcessAction,
  private val event: AnActionEvent,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The project is read from the event when this runs, not when the closure is built.
    action.startFullIde(event.project)
  }
}
