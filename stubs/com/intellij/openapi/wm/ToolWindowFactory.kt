// Stand-in for the host platform's tool-window factory: fills a tool window with its contents.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

interface ToolWindowFactory {
  fun shouldBeAvailable(project: Project): Boolean = true
  fun init(toolWindow: ToolWindow) {}
  suspend fun initTask(toolWindow: ToolWindow) {}
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}
