package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.ide.model.uiautomation.toolWindowsModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel
import java.util.concurrent.ConcurrentHashMap

/** The tool windows of each client of the project: the current client id says whose window an id means. */
class BackendServerToolWindowManager(private val project: Project) : ToolWindowManagerImpl() {
  private class Registered(val toolWindow: BackendToolWindow, val model: BeToolWindow, val lifetime: LifetimeDefinition)

  /**
   * Keyed by client and id, so each client holds its own window under a shared id.
   */
  private val toolWindows = ConcurrentHashMap<Pair<ClientId, String>, Registered>()
  private val activeIds = ConcurrentHashMap<ClientId, String>()

  /** Registers the tool window [id] that the client of [session] shows as [model] (on its protocol), filled by [factory]. */
  fun registerToolWindow(id: String, session: ClientProjectSession, model: BeToolWindow, factory: ToolWindowFactory?): BackendToolWindow {
    val key = session.clientId to id
    /**
     * Nested in the session's lifetime, so the window ends with the client's session or on
     * unregister.
     */
    val lifetime = session.lifetime.createNested()
    val toolWindow = BackendToolWindow(id, session, model, factory, lifetime)
    val registered = Registered(toolWindow, model, lifetime)
    /**
     * Registering an id again for the same client ends the old window; its cleanup removes only
     * entries that are still its own.
     */
    toolWindows.put(key, registered)?.lifetime?.terminate()
    val models = session.protocolModel.toolWindowsModel.toolWindows
    models[id] = model
    lifetime.onTermination {
      toolWindows.remove(key, registered)
      if (models[id] == model) models.remove(id)
      activeIds.remove(session.clientId, id)
      Disposer.dispose(toolWindow.disposable)
    }
    /**
     * Called after the entry is stored, so calls the factory makes back into this manager find the
     * window.
     */
    toolWindow.init()
    return toolWindow
  }

  override fun getToolWindow(id: String): BackendToolWindow? = toolWindows[ClientId.current to id]?.toolWindow

  override val toolWindowIds: Array<String> get() = toolWindows.keys.filter { it.first == ClientId.current }.map { it.second }.toTypedArray()

  /** The local user's tool window with this id. */
  fun getHostToolWindow(id: String): ToolWindow? = toolWindows[ClientId.localId to id]?.toolWindow

  override fun isActiveToolWindow(id: String): Boolean = activeIds[ClientId.current] == id

  override fun showToolWindow(id: String) {
    val registered = toolWindows[ClientId.current to id] ?: return
    registered.toolWindow.createContentIfNeeded()
    // toolWindowShown is published only when a hidden window becomes visible.
    if (!registered.toolWindow.isVisible) {
      registered.model.state.set(BeToolWindowState.Visible)
      shown(registered)
    }
  }

  override fun hideToolWindow(id: String, hideSide: Boolean) {
    val registered = toolWindows[ClientId.current to id] ?: return
    activeIds.remove(ClientId.current, id)
    registered.model.state.set(BeToolWindowState.Hidden)
  }

  override fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    val registered = toolWindows[ClientId.current to id] ?: return
    registered.toolWindow.createContentIfNeeded()
    // Read before the state becomes Active, which makes the window count as visible.
    val wasVisible = registered.toolWindow.isVisible
    activeIds[ClientId.current] = id
    registered.model.state.set(BeToolWindowState.Active)
    if (!wasVisible) shown(registered)
    runnable?.run()
  }

  private fun shown(registered: Registered) =
    project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowShown(registered.toolWindow)

  override fun unregisterToolWindow(id: String) {
    // The cleanup is done by the termination handler set in registerToolWindow.
    toolWindows[ClientId.current to id]?.lifetime?.terminate()
  }
}
