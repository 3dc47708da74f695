package com.jetbrains.rdserver.projectView

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.codeWithMe.model.RdProjectViewPaneModel
import com.jetbrains.codeWithMe.model.projectViewPaneModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.tree.DefaultMutableTreeNode

/** A project-view node of a file that records where it was navigated to. */
class FileNode(project: Project, file: Path, private val navigated: MutableList<String>) : ProjectViewNode<PsiFileSystemItem>(
  project, if (Files.isDirectory(file)) PsiDirectory(project, VirtualFile(file)) else PsiFile(project, VirtualFile(file))) {
  override val virtualFile: VirtualFile get() = value.virtualFile
  override fun getChildren(): Collection<AbstractTreeNode<*>> = emptyList()
  /**
   * Records the node's name and the focus flag, such as "Util.kt true".
   */
  override fun navigate(requestFocus: Boolean) { navigated += "${value.name} $requestFocus" }
}

/** A remote client's session on a project whose project view shows the files of [root]. */
class ProjectViewFixture(root: Path) {
  val navigated = CopyOnWriteArrayList<String>()
  /**
   * The nanoTime suffix keeps client ids apart between fixtures in one JVM. The app session is
   * added before the project opens, and its project session must then exist, or !! throws.
   */
  val appSession = ClientAppSessionImpl(ClientId("project-view-client-" + System.nanoTime()), ClientType.CONTROLLER).also { ClientSessionsManager.addAppSession(it) }
  val project = ProjectManager.openProject(root)
  val session: ClientProjectSession = ClientSessionsManager.getProjectSession(project, appSession.clientId)!!

  fun close() {
    // The client's session ends before its project closes.
    appSession.end()
    ProjectManager.closeProject(project)
  }
}

class BackendProjectViewPaneBindingTest {
  @TempDir
  lateinit var dir: Path
  private val fixture by lazy {
    Files.createDirectories(dir.resolve("src"))
    Files.writeString(dir.resolve("src/Main.kt"), "")
    Files.writeString(dir.resolve("README.md"), "")
    ProjectViewFixture(dir)
  }

  @AfterEach
  fun close() = fixture.close()

  @Test
  fun `each client's project view mirrors the project's tree, expands, navigates and selects on its requests`() = runBlocking {
    val model = fixture.session.protocolModel.projectViewPaneModel
    val guest = connectClient("project-view-guest")
    val guestModel = ClientSessionsManager.getProjectSession(fixture.project, guest.clientId)!!.protocolModel.projectViewPaneModel
    val selected = CopyOnWriteArrayList<String>()
    fixture.project.messageBus.connect().subscribe(BackendProjectViewPaneBinding.TOPIC, object : BackendProjectViewPaneBinding.SelectionListener {
      override fun onModelSelectionChanged(binding: BackendProjectViewPaneBinding, node: AbstractTreeNode<*>) { selected += node.name }
    })

    // expandByPath answers with a node id; for a path not in the tree it answers -1.
    val main = model.expandByPath.startSuspending("src/Main.kt")
    assertEquals("Main.kt", model.nodes[main]!!.text)
    // Expanding by file id gives the same node id as expanding by its path.
    assertEquals(main, model.expandByFile.startSuspending(RdFileId(dir.resolve("src/Main.kt").toString())))
    assertEquals(-1, model.expandByPath.startSuspending("src/Other.kt"))

    // several nodes selected at once stay selected; an id the client does not know is left out
    val readme = model.expandByPath.startSuspending("README.md")
    model.select.fire(listOf(main, readme, 999))
    assertEquals(listOf(main, readme), model.selection.value)
    assertTrue(waitFor { selected.sorted() == listOf("Main.kt", "README.md") }, "$selected")
    // A guest's selection is its own: the controller's selection stays as it was.
    guestModel.selectFile.startSuspending(RdFileId(dir.resolve("README.md").toString()) to false)
    assertTrue(waitFor { guestModel.selection.value.map { guestModel.nodes[it]?.text } == listOf("README.md") })
    assertEquals(listOf(main, readme), model.selection.value)

    // a file added to and removed from the tree shows up in and goes from the mirror
    val tree = ProjectView.getInstance(fixture.project).treeModel
    val src = model.expandByPath.startSuspending("src")
    // The root's child at index 1 is taken as the src node.
    val srcNode = tree.getChild(tree.root, 1) as DefaultMutableTreeNode
    // The tree model is changed on the event dispatch thread. Inserting at index 1 puts Util.kt
    // after Main.kt.
    EventQueue.invokeAndWait { tree.insertNodeInto(DefaultMutableTreeNode(FileNode(fixture.project, dir.resolve("src/Util.kt"), fixture.navigated)), srcNode, 1) }
    assertEquals(listOf("Main.kt", "Util.kt"), childNames(model, src))
    model.navigate.startSuspending(RdProjectViewNavigation(listOf(model.expandByPath.startSuspending("src/Util.kt")), true))
    assertEquals(listOf("Util.kt true"), fixture.navigated)
    // Removes Main.kt, the first child. Its id must then be gone from the mirror's nodes.
    EventQueue.invokeAndWait { tree.removeNodeFromParent(srcNode.getChildAt(0) as DefaultMutableTreeNode) }
    assertEquals(listOf("Util.kt"), childNames(model, src))
    assertTrue(!model.nodes.containsKey(main))
    guest.end()
  }

  /**
   * Expands first so that the node's children are in the mirror before they are read.
   */
  private suspend fun childNames(model: RdProjectViewPaneModel, id: Int): List<String> {
    model.expandById.startSuspending(id)
    return model.nodes[id]!!.children.map { model.nodes[it]!!.text }
  }
}
