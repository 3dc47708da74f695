// Stand-in for the host platform's tool-window registrations: the factory of each tool window id and the side it docks to.
package com.intellij.openapi.wm

import com.intellij.openapi.extensions.ExtensionPointName

interface ToolWindowEP {
  val id: String
  /** left, right, bottom or top. */
  val anchor: String get() = "left"

  fun getToolWindowFactory(): ToolWindowFactory

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ToolWindowEP> = ExtensionPointName("com.intellij.toolWindow")
  }
}
