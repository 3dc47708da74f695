package com.jetbrains.rdserver.actions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.codeWithMe.model.SuggestionTimestampModel
import com.jetbrains.rd.ide.model.ActionContextModel
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.StatusBarTimestampModel
import com.jetbrains.rd.ide.model.UpdateGroupRequest
import com.jetbrains.rd.ide.model.actionModel
import com.jetbrains.rd.ide.model.requestModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.actions.timestamps.BackendMockStatusBar
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost
import com.jetbrains.rdserver.portForwarding.utils.PortForwardingSessionUtils
import com.jetbrains.rdserver.ui.feelLuckUi.ActionFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.UUID

/** What the client of [session] gets back for the call of [actionId] that it sends in its project [projectId]. */
fun callAction(session: ClientAppSession, actionId: String, projectId: RdProjectId?, insideCommand: Boolean = false,
               timestamps: List<ActionTimestampModel> = emptyList(), projectViewSelection: List<Int>? = null): RdPatch? = runBlocking {
  // The request goes over the session's own protocol, so the host handles it as that client.
  session.protocol.requestModel.request.startSuspending(
    RdRequest(RdCallActionRequest(actionId, "Editor", insideCommand), ActionContextModel(projectId, timestamps, projectViewSelection)))
}

class BackendActionsTest {
  /**
   * Records whether each run was inside a command, with the project from its data context, and
   * which client was current during update.
   */
  private class Leaf(private val enabled: Boolean = true, private val inline: List<AnAction>? = null) : AnAction() {
    val performed = ArrayList<Pair<Boolean, Any?>>()
    var updatedFor: ClientId? = null

    override fun update(e: AnActionEvent) {
      updatedFor = ClientId.current
      e.presentation.isEnabled = enabled
      // Inline actions go into a client property, which the update response returns as the inline
      // list.
      inline?.let { e.presentation.putClientProperty(ActionUtil.INLINE_ACTIONS, it) }
    }

    override fun actionPerformed(e: AnActionEvent) {
      performed += (CommandProcessor.getInstance().currentCommand != null) to PlatformDataKeys.PROJECT.getData(e.dataContext)
    }
  }

  private class Group(private vararg val children: AnAction) : ActionGroup() {
    /**
     * Children are fixed and do not depend on the event.
     */
    override fun getChildren(e: AnActionEvent?): Array<AnAction> = arrayOf(*children)
  }

  /**
   * An action marked FrontendOnly, which G1's children in the response leave out.
   */
  private class FrontendOnly : AnAction(), ActionRemoteBehaviorSpecification {
    override val behavior = ActionRemoteBehavior.FrontendOnly
    override fun actionPerformed(e: AnActionEvent) {}
  }

  @Test
  fun `updating a composite group gives the presentations and children of its groups to the client, as that client`() {
    val manager = ActionManagerEx.getInstanceEx()
    val b = Leaf().also { manager.registerAction("Test.B", it) }
    val a = Leaf(inline = listOf(b)).also { manager.registerAction("Test.A", it) }
    val g1 = Group(a, FrontendOnly()).also { manager.registerAction("Test.G1", it) }
    val g2 = Group(b, Separator()).also { manager.registerAction("Test.G2", it) }
    // One composite id wraps both groups, so a single update request covers them.
    manager.registerAction("Test.Composite", CompositeIdWrapperGroup("Test.Composite", listOf(g1, g2)))
    val session = connectClient("actions-update")

    val (presentations, children, inline) = runBlocking {
      session.protocol.actionModel.updateGroup.startSuspending(UpdateGroupRequest("Test.Composite", "Toolbar", ActionContextModel(null, emptyList(), null)))
    }!!

    // Only actions with ids have presentations: the separator and the unregistered FrontendOnly
    // action have none.
    assertEquals(setOf("Test.A", "Test.B", "Test.G1", "Test.G2"), presentations.map { it.id }.toSet())
    assertTrue(presentations.single { it.id == "Test.G1" }.presentation.isGroup)
    // The separator keeps its place as a separator entry, and the FrontendOnly child is left out
    // of G1.
    assertEquals(mapOf("Test.G1" to listOf("Test.A"), "Test.G2" to listOf("Test.B", "-")),
                 children.associate { group -> group.id to group.children.map { if (it.isSeparator) "-" else it.id } })
    // A's inline action B is returned as a separate inline list.
    assertEquals(listOf("Test.A" to listOf("Test.B")), inline.map { group -> group.id to group.children.map { it.id } })
    // Update ran with the calling client's ClientId current.
    assertEquals(session.clientId, a.updatedFor)
  }

  @Test
  fun `an action the client calls runs inside a command with the UI marker, unless it is disabled`(@TempDir dir: Path) {
    val manager = ActionManagerEx.getInstanceEx()
    val enabled = Leaf().also { manager.registerAction("Test.Call", it) }
    val disabled = Leaf(enabled = false).also { manager.registerAction("Test.Disabled", it) }
    val project = ProjectManager.openProject(dir)
    val session = connectClient("actions-call")
    var marker: Any? = null
    manager.registerAction("Test.Marker", object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) {
        // The marker is read while the action runs, since it is cleared once the call ends.
        marker = BackendFeelLuckyUiHelper.getInstance(session).currentMarker
      }
    })

    // With insideCommand set, the action runs in a command, and the project comes from the sent
    // project id.
    assertNotNull(callAction(session, "Test.Call", project.rdProjectId, insideCommand = true))
    // The disabled action is updated but not performed.
    callAction(session, "Test.Disabled", project.rdProjectId)
    callAction(session, "Test.Marker", project.rdProjectId)

    assertEquals(listOf(true to project), enabled.performed)
    assertTrue(disabled.performed.isEmpty())
    assertTrue(marker is ActionFeelLuckyUiMarker)
    // No marker is left after the call.
    assertSame(null, BackendFeelLuckyUiHelper.getInstance(session).currentMarker)
  }

  @Test
  fun `the timestamps a client sends give its action the status bar of its editor and the port suggestion`(@TempDir dir: Path) {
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
    // The id of the opened editor is what the status-bar timestamp refers to.
    val (id, _) = BackendFileEditorHost.getInstance(projectSession).openEditor(fileEditor.file, FileEditorWithProvider(fileEditor, provider), LifetimeDefinition())
    val suggestion = Suggestion(UUID.randomUUID(), 8080, "web server")
    // Registering the suggestion lets its id in the timestamp resolve to it.
    PortForwardingSessionUtils.sessionsMap[suggestion.id] = suggestion
    val seen = ArrayList<Pair<Any?, Any?>>()
    ActionManagerEx.getInstanceEx().registerAction("Test.Timestamps", object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) {
        seen += e.dataContext.getData(PlatformDataKeys.STATUS_BAR) to e.dataContext.getData(PortForwardingDataKeys.SUGGESTION)
      }
    })
    val timestamps = listOf(StatusBarTimestampModel(id), SuggestionTimestampModel(suggestion.id))

    callAction(session, "Test.Timestamps", project.rdProjectId, timestamps = timestamps)
    // a status-bar timestamp with no project can't be upgraded: the request does not run
    assertNull(callAction(session, "Test.Timestamps", null, timestamps = timestamps))

    // Only the call with a project ran, so exactly one pair was recorded.
    val (statusBar, suggested) = seen.single()
    assertSame(project, (statusBar as BackendMockStatusBar).project)
    // The status bar is the project's, and it shows the editor the timestamp named.
    assertSame(fileEditor, statusBar.currentEditor)
    assertEquals(suggestion, suggested)
  }
}
