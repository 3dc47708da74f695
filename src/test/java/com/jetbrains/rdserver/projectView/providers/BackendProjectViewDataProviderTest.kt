package com.jetbrains.rdserver.projectView.providers

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.actions.ModuleDeleteProvider
import com.intellij.psi.PsiFile
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rdserver.actions.callAction
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding
import com.jetbrains.rdserver.projectView.ProjectViewFixture
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.tree.DefaultMutableTreeNode

/**
 * The name is the group path joined by "/", so a group of "libs" can be reached with
 * expandByPath("libs").
 */
class GroupNode(project: Project, group: ModuleGroup) : ProjectViewNode<ModuleGroup>(project, group) {
  override fun getChildren(): Collection<AbstractTreeNode<*>> = emptyList()
  override val name: String get() = value.groupPath.joinToString("/")
}

class BackendProjectViewDataProviderTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Lets a test read data as context[key].
   */
  private operator fun <T> DataContext.get(key: DataKey<T>): T? = key.getData(this)

  /** The data context of an action that the client calls with these project-view nodes selected. */
  private fun snapshot(session: ClientProjectSession, vararg paths: String): DataContext {
    val binding = session.getService(BackendProjectViewPaneBinding::class.java)!!
    val ids = runBlocking { paths.map { binding.model.expandByPath.startSuspending(it) } }
    // Set by the action below. callAction must run it before returning, or context!! throws.
    var context: DataContext? = null
    ActionManagerEx.getInstanceEx().registerAction("Test.ProjectViewData", object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) {
        context = e.dataContext
      }
    })
    // The ids become the client's project-view selection for this call.
    callAction(session.appSession, "Test.ProjectViewData", session.project.rdProjectId, projectViewSelection = ids)
    return context!!
  }

  @Test
  fun `the data of a remote action comes from the client's project-view selection`() {
    Files.createDirectories(dir.resolve("app/src"))
    Files.writeString(dir.resolve("app/src/Main.kt"), "")
    val fixture = ProjectViewFixture(dir)
    val app = ModuleManager.getInstance(fixture.project).newModule(dir.resolve("app/app.iml").toString(), "JAVA_MODULE")
    ModuleManager.getInstance(fixture.project).newModule(dir.resolve("lib.iml").toString(), "JAVA_MODULE")
    val tree = ProjectView.getInstance(fixture.project).treeModel
    EventQueue.invokeAndWait {
      // Inserted at the root so the "libs" group can be selected by path.
      tree.insertNodeInto(DefaultMutableTreeNode(GroupNode(fixture.project, ModuleGroup(listOf("libs")))), tree.root as DefaultMutableTreeNode, 0)
    }

    val file = snapshot(fixture.session, "app/src/Main.kt")
    // With a single file selected, each key below gives that file, its directory or its module.
    val main = file[LangDataKeys.PSI_ELEMENT] as PsiFile
    assertEquals("Main.kt", main.name)
    assertEquals(listOf("src"), file[LangDataKeys.IDE_VIEW]!!.getDirectories().map { it.name })
    assertEquals(listOf("Main.kt"), file[PlatformDataKeys.VIRTUAL_FILE_ARRAY]!!.map { it.name })
    assertEquals("Main.kt", file[CommonDataKeys.VIRTUAL_FILE]!!.name)
    assertEquals("Main.kt", (file[PlatformCoreDataKeys.SELECTED_ITEM] as AbstractTreeNode<*>).name)
    assertEquals(1, file[CommonDataKeys.NAVIGATABLE_ARRAY]!!.size)
    assertSame(app, file[PlatformCoreDataKeys.MODULE])
    // The paste target is the file's directory, not the file.
    assertEquals("src", file[LangDataKeys.PASTE_TARGET_PSI_ELEMENT].let { (it as com.intellij.psi.PsiDirectory).name })
    // Set only when a module's content root is selected, as with "app" further down.
    assertNull(file[LangDataKeys.MODULE_CONTEXT])
    assertTrue(file[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] is BackendProjectViewDeleteElementProvider)
    assertTrue(file[PlatformDataKeys.COPY_PROVIDER]!!.isCopyEnabled(file))
    // An empty list, not null, when no group is selected.
    assertEquals(emptyList<ModuleGroup>(), file[ModuleGroup.ARRAY_DATA_KEY]?.toList())

    // the content root of a module and a module group
    val module = snapshot(fixture.session, "app", "libs")
    // Only the module goes into the module context array; the group goes under
    // ModuleGroup.ARRAY_DATA_KEY.
    assertArrayEquals(arrayOf(app), module[LangDataKeys.MODULE_CONTEXT_ARRAY])
    // With a module selected, deleting goes through the module delete provider instead of the file
    // one.
    assertSame(ModuleDeleteProvider.getInstance(), module[PlatformDataKeys.DELETE_ELEMENT_PROVIDER])
    assertEquals(listOf(ModuleGroup(listOf("libs"))), module[ModuleGroup.ARRAY_DATA_KEY]?.toList())
    assertSame(app, snapshot(fixture.session, "app")[LangDataKeys.MODULE_CONTEXT])

    // a guest may not change files: no clipboard or delete providers
    val guest = ClientAppSessionImpl(ClientId("data-guest"), ClientType.GUEST).also { ClientSessionsManager.addAppSession(it) }
    val guestSession = ClientSessionsManager.getProjectSession(fixture.project, guest.clientId)!!
    val guestData = snapshot(guestSession, "app/src/Main.kt")
    assertNull(guestData[PlatformDataKeys.COPY_PROVIDER])
    assertNull(guestData[PlatformDataKeys.DELETE_ELEMENT_PROVIDER])
    // The guest session ends before the fixture closes the project.
    guest.end()
    fixture.close()
  }
}
