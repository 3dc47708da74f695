package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.wm.ToolWindowEP
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.viewModel.extraction.ToolWindowViewModelExtractor

/** The view-model extractor that takes the tool window [id] in this session's project. */
internal fun findViewModelExtractor(id: String, session: ClientProjectSession): ToolWindowViewModelExtractor? =
  ToolWindowViewModelExtractor.EP_NAME.extensionList.firstOrNull { it.isApplicable(id, session.project) }

/** The factory registered for the tool window [id]. */
internal fun findToolWindowFactory(id: String): ToolWindowFactory? =
  ToolWindowEP.EP_NAME.extensionList.firstOrNull { it.id == id }?.getToolWindowFactory()
