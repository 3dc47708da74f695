// Stand-in for the host platform's extension that turns a tool window into a view model for clients.
package com.intellij.ui.viewModel.extraction

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface ToolWindowViewModelExtractor {
  val mode: ToolWindowExtractorMode

  fun isApplicable(toolWindowId: String, project: Project): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ToolWindowViewModelExtractor> = ExtensionPointName("com.intellij.toolWindowViewModelExtractor")
  }
}
