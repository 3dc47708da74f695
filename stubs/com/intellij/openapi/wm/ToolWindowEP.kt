// Stand-in for the host platform's tool-window registrations: the factory of each tool window id.
package com.intellij.openapi.wm

import com.intellij.openapi.extensions.ExtensionPointName

interface ToolWindowEP {
  val id: String

  fun getToolWindowFactory(): ToolWindowFactory

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ToolWindowEP> = ExtensionPointName("com.intellij.toolWindow")
  }
}
