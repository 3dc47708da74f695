// Stand-in for the host platform's listener of a project's tool windows (a topic of the project's message bus).
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.ToolWindow
import com.intellij.util.messages.Topic

interface ToolWindowManagerListener {
  /** The tool window became visible. */
  fun toolWindowShown(toolWindow: ToolWindow) {}

  companion object {
    @JvmField
    val TOPIC: Topic<ToolWindowManagerListener> = Topic.create("tool window events", ToolWindowManagerListener::class.java)
  }
}
