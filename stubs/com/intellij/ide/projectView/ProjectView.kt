// Stand-in for the host platform's project view of a project: the tree its pane shows, the project's folder with the
// folders and files under it (by name), each a project-view node that is the user object of a Swing tree node.
package com.intellij.ide.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections
import java.util.WeakHashMap
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class ProjectView private constructor(project: Project) {
  /**
   * Unlike the platform's tree, the whole tree is built once, eagerly, and never shows later file
   * changes.
   */
  val treeModel = DefaultTreeModel(tree(FileNode(project, Path.of(project.basePath!!))))

  private class FileNode(project: Project, file: Path) : ProjectViewNode<PsiFileSystemItem>(
    project, if (Files.isDirectory(file)) PsiDirectory(project, VirtualFile(file)) else PsiFile(project, VirtualFile(file))) {
    override val virtualFile: VirtualFile get() = value.virtualFile

    override fun getChildren(): Collection<AbstractTreeNode<*>> = if (value !is PsiDirectory) emptyList()
      else Files.list(virtualFile.toNioPath).use { files -> files.sorted().map { FileNode(project!!, it) }.toList() }
  }

  private fun tree(node: AbstractTreeNode<*>): DefaultMutableTreeNode =
    DefaultMutableTreeNode(node).apply { node.getChildren().forEach { add(tree(it)) } }

  companion object {
    private val views = Collections.synchronizedMap(WeakHashMap<Project, ProjectView>())

    @JvmStatic
    fun getInstance(project: Project): ProjectView = views.getOrPut(project) { ProjectView(project) }
  }
}
