package com.jetbrains.thinclient.projectView

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.nio.file.Files
import java.nio.file.Path

/**
 * Copy, cut, paste and delete of the files of a remote Project View pane. [cutNodes] holds the nodes that are cut.
 */
object ThinClientCopyPasteProvider : CopyProvider, CutProvider, PasteProvider, DeleteProvider {
  /**
   * Cut and copied nodes exclude each other: copying clears the cut set and cutting clears the
   * copied one. The pane's Escape action also clears this set to cancel a cut.
   */
  val cutNodes: MutableSet<ThinClientProjectViewNode> = LinkedHashSet()
  private val copied = LinkedHashSet<ThinClientProjectViewNode>()

  /**
   * Only nodes backed by a file count; other selected items are ignored.
   */
  private fun selected(context: DataContext): List<ThinClientProjectViewNode> =
    context.getData(PlatformCoreDataKeys.SELECTED_ITEMS).orEmpty().filterIsInstance<ThinClientProjectViewNode>().filter { it.virtualFile != null }

  override fun performCopy(dataContext: DataContext) {
    cutNodes.clear()
    copied.clear()
    copied.addAll(selected(dataContext))
  }

  override fun isCopyEnabled(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()

  override fun performCut(dataContext: DataContext) {
    copied.clear()
    cutNodes.clear()
    cutNodes.addAll(selected(dataContext))
  }

  override fun isCutEnabled(dataContext: DataContext): Boolean = isCopyEnabled(dataContext)

  /** Copies the copied files, or moves the cut ones, into the selected folder. */
  override fun performPaste(dataContext: DataContext) {
    // Paste needs exactly one selected node, and it must be a directory; otherwise nothing
    // happens.
    val folder = selected(dataContext).singleOrNull()?.virtualFile?.toNioPath?.takeIf { Files.isDirectory(it) } ?: return
    // Copied nodes are kept so they can be pasted again. Cut nodes are cleared after the move,
    // since their files are gone from the old place.
    copied.forEach { node -> node.virtualFile?.toNioPath?.let { Files.copy(it, folder.resolve(it.fileName)) } }
    cutNodes.forEach { node -> node.virtualFile?.toNioPath?.let { Files.move(it, folder.resolve(it.fileName)) } }
    cutNodes.clear()
  }

  override fun isPasteEnabled(dataContext: DataContext): Boolean = (copied.isNotEmpty() || cutNodes.isNotEmpty()) &&
    selected(dataContext).singleOrNull()?.virtualFile?.toNioPath?.let { Files.isDirectory(it) } == true

  override fun deleteElement(dataContext: DataContext) {
    selected(dataContext).mapNotNull { it.virtualFile?.toNioPath }.forEach(::delete)
  }

  override fun canDeleteElement(dataContext: DataContext): Boolean = isCopyEnabled(dataContext)

  private fun delete(path: Path) {
    // Children are deleted first because Files.deleteIfExists fails on a non-empty directory.
    if (Files.isDirectory(path)) Files.list(path).use { children -> children.forEach(::delete) }
    Files.deleteIfExists(path)
  }
}
