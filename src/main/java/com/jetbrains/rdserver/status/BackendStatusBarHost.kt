package com.jetbrains.rdserver.status

import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.wm.IconWidgetPresentation
import com.intellij.openapi.wm.TextWidgetPresentation
import com.intellij.openapi.wm.WidgetPresentation
import com.intellij.openapi.wm.WindowManager
import com.jetbrains.rd.ide.model.IconWidgetPresentationModel
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.TextWidgetPresentationModel
import com.jetbrains.rd.ide.model.statusBarModel
import com.jetbrains.rdserver.core.protocolModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Per remote client and project: keeps the protocol models of the status-bar widgets in step with their presentations. */
class BackendStatusBarHost(session: ClientProjectSession, private val scope: CoroutineScope) {
  init {
    val widgets = session.protocolModel.statusBarModel.widgets
    // Only widgets present now get models; one unsupported presentation among them makes the whole
    // constructor throw.
    WindowManager.getInstance().getStatusBar(session.project).widgets.forEach { (id, presentation) -> widgets[id] = toProtocol(id, presentation) }
  }

  /** The protocol model of the widget [id]; it follows [presentation] until the client's session ends. */
  fun toProtocol(id: String, presentation: WidgetPresentation): PredefinedWidgetModel = when (presentation) {
    is TextWidgetPresentation -> {
      val presentationModel = TextWidgetPresentationModel()
      PredefinedWidgetModel(id, presentationModel).also { widgetModel ->
        scope.launch { BackendStatusBarHostToProtocolTextClosure(presentation, presentationModel, widgetModel)(this) }
      }
    }
    is IconWidgetPresentation -> {
      val presentationModel = IconWidgetPresentationModel()
      PredefinedWidgetModel(id, presentationModel).also { widgetModel ->
        scope.launch {
          // With collectLatest a newer icon cancels a still-pending write of an older one, so a
          // stale icon cannot land last.
          presentation.icon().collectLatest { icon ->
            withContext(Dispatchers.EDT) { BackendStatusBarHostToProtocolIconClosure(presentationModel, icon, widgetModel)(this) }
          }
        }
      }
    }
    else -> throw IllegalArgumentException("Unsupported widget presentation ${presentation.javaClass.name}")
  }
}
