package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JLabel

class BackendToolWindowTest {
  @Test
  fun `a client's tool window is filled by its factory under the client's id and shown, activated and hidden for that client`(@TempDir dir: Path) {
    val client = ClientAppSessionImpl(ClientId("tool-window-controller"), ClientType.CONTROLLER).also { ClientSessionsManager.addAppSession(it) }
    val project = ProjectManager.openProject(dir)
    val session = ClientSessionsManager.getProjectSession(project, client.clientId)!!
    val calls = CopyOnWriteArrayList<String>()
    val factory = object : ToolWindowFactory {
      override fun init(toolWindow: ToolWindow) { calls += "init ${ClientId.current.value}" }
      override suspend fun initTask(toolWindow: ToolWindow) { calls += "initTask ${ClientId.current.value}" }
      override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        calls += "content ${ClientId.current.value}"
        toolWindow.contentManager.addContent(ContentFactory.getInstance().createContent(JLabel("$ echo"), "Local", false))
      }
    }
    val manager = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager
    val model = BeToolWindow(BeToolWindowPosition.Bottom, "Terminal")
    val toolWindow = manager.registerToolWindow("Terminal", session, model, factory)

    assertNull(toolWindow.contentManagerIfCreated)
    assertEquals(ToolWindowAnchor.BOTTOM, toolWindow.anchor)
    assertEquals("Terminal", toolWindow.stripeTitle)
    assertFalse(toolWindow.isVisible)

    ClientId.withClientId(client.clientId) {
      assertSame(toolWindow, manager.getToolWindow("Terminal"))
      toolWindow.show(null)
    }
    assertEquals(BeToolWindowState.Visible, model.state.value)
    assertEquals("Local", toolWindow.title)
    toolWindow.activate(null, true, false)
    assertTrue(toolWindow.isActive)
    assertEquals(listOf("init tool-window-controller", "content tool-window-controller"), calls.filter { !it.startsWith("initTask") })
    assertTrue(waitFor { "initTask tool-window-controller" in calls })
    // the local user has no such window and its id is not the client's active one
    assertNull(manager.getToolWindow("Terminal"))
    assertFalse(manager.isActiveToolWindow("Terminal"))

    toolWindow.hide(null)
    assertFalse(toolWindow.isVisible)
    assertFalse(toolWindow.isActive)

    // a watched content manager makes the window unavailable, and so hidden, once it is empty
    toolWindow.show(null)
    toolWindow.installWatcher(toolWindow.contentManager)
    toolWindow.contentManager.removeContent(toolWindow.contentManager.selectedContent!!, true)
    assertFalse(toolWindow.isAvailable)
    assertFalse(toolWindow.isVisible)

    toolWindow.remove()
    assertTrue(toolWindow.isDisposed)
    ClientId.withClientId(client.clientId) { assertNull(manager.getToolWindow("Terminal")) }
    client.end()
    ProjectManager.closeProject(project)
  }

  private fun waitFor(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 3000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    return condition()
  }
}
