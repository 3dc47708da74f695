package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionListener
import com.intellij.openapi.wm.ToolWindowEP
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition

/** Registers the declared tool windows for each remote client once its session of a project starts, until it ends. */
class BackendToolWindowsRegistrar : ClientSessionListener {
  /**
   * Only remote clients get tool windows registered here. A local session is left alone.
   */
  override fun projectSessionInitialized(session: ClientProjectSession) {
    if (!session.isRemote) return
    // The project's manager must be a BackendServerToolWindowManager, or this cast throws.
    val manager = ToolWindowManager.getInstance(session.project) as BackendServerToolWindowManager
    for (extension in ToolWindowEP.EP_NAME.extensionList) {
      // Each declared anchor must name a BeToolWindowPosition, ignoring case. Otherwise first
      // throws and later extensions are not registered.
      val position = BeToolWindowPosition.entries.first { it.name.equals(extension.anchor, ignoreCase = true) }
      manager.registerToolWindow(extension.id, session, BeToolWindow(position, extension.id), extension.getToolWindowFactory())
    }
  }
}
