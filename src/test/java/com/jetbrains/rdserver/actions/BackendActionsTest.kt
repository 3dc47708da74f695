package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rd.ide.requests.ChangeScope
import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.actions.timestamps.BackendMockStatusBar
import com.jetbrains.rdserver.actions.timestamps.StatusBarTimestamp
import com.jetbrains.rdserver.actions.timestamps.SuggestionTimestamp
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost
import com.jetbrains.rdserver.portForwarding.utils.PortForwardingSessionUtils
import com.jetbrains.rdserver.requests.BackendRdRequestProcessor
import com.jetbrains.rdserver.requests.RequestExecutionContext
import com.jetbrains.rdserver.ui.feelLuckUi.ActionFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.UUID

class BackendActionsTest {
  private class Leaf(private val enabled: Boolean = true, private val inline: List<AnAction>? = null) : AnAction() {
    val performed = ArrayList<Pair<Boolean, Any?>>()

    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = enabled
      inline?.let { e.presentation.putClientProperty(ActionUtil.INLINE_ACTIONS, it) }
    }

    override fun actionPerformed(e: AnActionEvent) {
      performed += (CommandProcessor.getInstance().currentCommand != null) to PlatformDataKeys.PROJECT.getData(e.dataContext)
    }
  }

  private class Group(private vararg val children: AnAction) : ActionGroup() {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> = arrayOf(*children)
  }

  private class FrontendOnly : AnAction(), ActionRemoteBehaviorSpecification {
    override val behavior = ActionRemoteBehavior.FrontendOnly
    override fun actionPerformed(e: AnActionEvent) {}
  }

  @Test
  fun `updating a composite group gives the presentations and children of its groups to the client`() {
    val manager = ActionManagerEx.getInstanceEx()
    val b = Leaf().also { manager.registerAction("Test.B", it) }
    val a = Leaf(inline = listOf(b)).also { manager.registerAction("Test.A", it) }
    val g1 = Group(a, FrontendOnly()).also { manager.registerAction("Test.G1", it) }
    val g2 = Group(b).also { manager.registerAction("Test.G2", it) }
    val session = connectClient("actions-update")

    val (presentations, children, inline) = runBlocking {
      session.getService(BackendAsyncActionHost::class.java)!!.updateGroup(CompositeIdWrapperGroup("Test.Composite", listOf(g1, g2)), DataContext.EMPTY_CONTEXT, "Toolbar")
    }

    assertEquals(setOf("Test.A", "Test.B", "Test.G1", "Test.G2"), presentations.map { it.id }.toSet())
    assertTrue(presentations.single { it.id == "Test.G1" }.presentation.isGroup)
    assertEquals(mapOf("Test.G1" to listOf("Test.A"), "Test.G2" to listOf("Test.B")),
                 children.associate { group -> group.id to group.children.map { it.id } })
    assertEquals(listOf("Test.A" to listOf("Test.B")), inline.map { group -> group.id to group.children.map { it.id } })
  }

  @Test
  fun `an action the client calls runs inside a command with the UI marker, unless it is disabled`(@TempDir dir: Path) {
    val manager = ActionManagerEx.getInstanceEx()
    val enabled = Leaf().also { manager.registerAction("Test.Call", it) }
    val disabled = Leaf(enabled = false).also { manager.registerAction("Test.Disabled", it) }
    val project = ProjectManager.openProject(dir)
    val session = connectClient("actions-call")
    val processor = BackendRdRequestProcessor.EP.extensionList.filterIsInstance<BackendCallActionRequestProcessor>().single()
    val context = RequestExecutionContext(session, DataContext { if (it == PlatformDataKeys.PROJECT.name) project else null })
    var marker: Any? = null
    manager.registerAction("Test.Marker", object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) {
        marker = BackendFeelLuckyUiHelper.getInstance(session).currentMarker
      }
    })

    runBlocking {
      processor.execute(context, ChangeScope(), RdCallActionRequest("Test.Call", "Editor", isInsideCommand = true))
      processor.execute(context, ChangeScope(), RdCallActionRequest("Test.Disabled", "Editor", isInsideCommand = false))
      processor.execute(context, ChangeScope(), RdCallActionRequest("Test.Marker", "Editor", isInsideCommand = false))
    }

    assertEquals(listOf(true to project), enabled.performed)
    assertTrue(disabled.performed.isEmpty())
    assertTrue(marker is ActionFeelLuckyUiMarker)
    assertSame(null, BackendFeelLuckyUiHelper.getInstance(session).currentMarker)
  }

  @Test
  fun `timestamps give back the status bar of the client's editor and the port suggestion`(@TempDir dir: Path) {
    val project = ProjectManager.openProject(dir)
    val session = connectClient("actions-timestamps")
    val projectSession = ClientSessionsManager.getProjectSession(project, session.clientId)!!
    val fileEditor = object : FileEditor {
      override val file = VirtualFile(dir.resolve("a.txt"))
      override val name = "Text"
    }
    val provider = object : FileEditorProvider {
      override val editorTypeId = "text-editor"
    }
    val (id, _) = BackendFileEditorHost.getInstance(projectSession).openEditor(fileEditor.file, FileEditorWithProvider(fileEditor, provider), LifetimeDefinition())
    val suggestion = Suggestion(UUID.randomUUID(), 8080, "web server")
    PortForwardingSessionUtils.sessionsMap[suggestion.id] = suggestion

    val statusBar = StatusBarTimestamp(projectSession, id).data as BackendMockStatusBar

    assertSame(project, statusBar.project)
    assertSame(fileEditor, statusBar.currentEditor)
    assertEquals(suggestion, SuggestionTimestamp(suggestion.id).data)
  }
}
