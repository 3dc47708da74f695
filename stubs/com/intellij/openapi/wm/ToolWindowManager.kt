// Stand-in for the host platform's tool-window manager of a project: its tool windows by id (a project service in META-INF/plugin.xml).
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

abstract class ToolWindowManager {
  abstract fun isActiveToolWindow(id: String): Boolean
  abstract fun showToolWindow(id: String)
  abstract fun hideToolWindow(id: String, hideSide: Boolean)
  abstract fun unregisterToolWindow(id: String)
  abstract fun getToolWindow(id: String): ToolWindow?

  /** The ids of the registered tool windows. */
  abstract val toolWindowIds: Array<String>

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager =
      project.getService(ToolWindowManager::class.java) ?: throw IllegalStateException("no tool-window manager")
  }
}
