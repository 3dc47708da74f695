// Stand-in for the host platform's extension that fixes the extraction mode of a tool window by its id.
package com.intellij.ui.viewModel.extraction

import com.intellij.openapi.extensions.ExtensionPointName

interface ToolWindowExtractorEP {
  val id: String
  val mode: ToolWindowExtractorMode

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ToolWindowExtractorEP> = ExtensionPointName("com.intellij.toolWindowExtractor")
  }
}
