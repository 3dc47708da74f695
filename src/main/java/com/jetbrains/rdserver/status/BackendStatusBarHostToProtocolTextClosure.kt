/*
 * Collects the presentation's text flow until it ends or is cancelled, writing each value into the
 * text model and then firing the widget's update signal.
 */
package com.jetbrains.rdserver.status

import com.intellij.openapi.application.EDT
import com.intellij.openapi.wm.TextWidgetPresentation
import com.intellij.openapi.wm.WidgetPresentation
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.TextWidgetPresentationModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext

// Pushes every distinct text of the widget presentation to the protocol model on the EDT.
internal class BackendStatusBarHostToProtocolTextClosure(
  private val presentation: WidgetPresentation,
  private val presentationModel: WidgetPresentationModel,
  private val widgetModel: PredefinedWidgetModel,
) : suspend (CoroutineScope) -> Unit {

  /**
   * Consecutive duplicates are dropped; collectLatest cancels an unfinished EDT write when newer
   * text arrives.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    (presentation as TextWidgetPresentation).text().distinctUntilChanged().collectLatest { text ->
      withContext(Dispatchers.EDT) {
        (presentationModel as TextWidgetPresentationModel).text.set(text ?: "")
        // Firing after the write lets listeners read the new text; null text became an empty
        // string.
        widgetModel.updated.fire(Unit)
      }
    }
  }

}
