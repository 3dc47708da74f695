// Stand-in for the host platform's tool-window manager implementation: activating a tool window.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.wm.ToolWindowManager

abstract class ToolWindowManagerImpl : ToolWindowManager() {
  abstract fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean)
}
