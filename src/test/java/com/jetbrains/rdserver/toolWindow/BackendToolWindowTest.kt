package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowEP
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.ide.model.uiautomation.toolWindowsModel
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.waitFor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JLabel

class BackendToolWindowTest {
  /**
   * A tool window declaration with a fixed id, an anchor given as text, and the factory shared by
   * every window here.
   */
  private class Declared(override val id: String, override val anchor: String, private val factory: ToolWindowFactory) : ToolWindowEP {
    override fun getToolWindowFactory() = factory
  }

  @Test
  fun `each remote client gets the declared tool windows, filled under its id and shown, activated and hidden for it`(@TempDir dir: Path) {
    // Factory callbacks, including the suspending initTask, may run off the test thread.
    val calls = CopyOnWriteArrayList<String>()
    val factory = object : ToolWindowFactory {
      // Each callback records the client id current when it runs, which shows whose window is
      // being set up.
      override fun init(toolWindow: ToolWindow) { calls += "init ${ClientId.current.value}" }
      override suspend fun initTask(toolWindow: ToolWindow) { calls += "initTask ${ClientId.current.value}" }
      override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        calls += "content ${ClientId.current.value}"
        toolWindow.contentManager.addContent(ContentFactory.getInstance().createContent(JLabel("$ echo"), "Local", false))
      }
    }
    val declarations = Disposer.newDisposable()
    // "Terminal" is declared twice: the second registration replaces the first
    for (declared in listOf(Declared("Terminal", "bottom", factory), Declared("Problems", "left", factory), Declared("Terminal", "bottom", factory)))
      ToolWindowEP.EP_NAME.registerExtension(declared, declarations)
    val project = ProjectManager.openProject(dir)
    val client = connectClient("tool-window-controller", ClientType.CONTROLLER)
    val guest = connectClient("tool-window-guest")
    val models = listOf(client, guest).map { ClientSessionsManager.getProjectSession(project, it.clientId)!!.protocolModel.toolWindowsModel.toolWindows }
    // The declarations are dropped only after both clients connected; the windows already
    // registered stay (checked next).
    Disposer.dispose(declarations)
    val manager = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager

    // The second "Terminal" declaration gives no second entry.
    assertEquals(listOf(setOf("Terminal", "Problems"), setOf("Terminal", "Problems")), models.map { it.keys })
    val toolWindow = ClientId.withClientId(client.clientId) { manager.getToolWindow("Terminal")!! }
    // Content is created only when the window is first shown.
    assertNull(toolWindow.contentManagerIfCreated)
    assertEquals(ToolWindowAnchor.BOTTOM, toolWindow.anchor)
    assertFalse(toolWindow.isVisible)
    // Without a client id this is the local user, who gets no declared window.
    assertNull(manager.getToolWindow("Terminal"), "the local user has no such window")

    ClientId.withClientId(client.clientId) { manager.showToolWindow("Terminal") }
    assertEquals(BeToolWindowState.Visible, models[0]["Terminal"]!!.state.value)
    assertEquals("Local", toolWindow.title)
    toolWindow.activate(null, true, false)
    assertTrue(toolWindow.isActive)
    assertFalse(ClientId.withClientId(guest.clientId) { manager.getToolWindow("Terminal")!!.isVisible })
    // Content is filled once, for the controller only, since the guest's window was never shown.
    assertEquals(listOf("content tool-window-controller"), calls.filter { it.startsWith("content") })
    // initTask suspends and may finish after showToolWindow returns, hence the wait.
    assertTrue(waitFor { "initTask tool-window-controller" in calls }, "$calls")

    toolWindow.hide(null)
    assertFalse(toolWindow.isVisible)
    assertFalse(toolWindow.isActive)

    // a watched content manager makes the window unavailable, and so hidden, once it is empty
    toolWindow.show(null)
    toolWindow.installWatcher(toolWindow.contentManager)
    toolWindow.contentManager.removeContent(toolWindow.contentManager.selectedContent!!, true)
    assertFalse(toolWindow.isAvailable)
    assertFalse(toolWindow.isVisible)

    // Removing the controller's window drops it from that client's model only.
    toolWindow.remove()
    assertTrue(toolWindow.isDisposed)
    ClientId.withClientId(client.clientId) { assertNull(manager.getToolWindow("Terminal")) }
    assertEquals(setOf("Problems"), models[0].keys)
    client.end()
    guest.end()
    ProjectManager.closeProject(project)
  }
}
