package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDTarget
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.nio.file.Files

/**
 * Drops dragged nodes of a remote Project View pane into the selected folder: their files move there.
 */
class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) : DnDTarget {
  override fun drop(event: Any?) {
    // A payload that is not a list ends the drop. Entries that are not nodes are skipped.
    val nodes = (event as? List<*>)?.filterIsInstance<ThinClientProjectViewNode>() ?: return
    val folder = (pane.tree?.selectionPath?.lastPathComponent as? ThinClientProjectViewNode)?.virtualFile?.toNioPath ?: return
    // The target must be an existing directory; a file node or a node without a file ends the
    // drop.
    if (!Files.isDirectory(folder)) return
    // Each file keeps its name. Files.move throws if the target name already exists, and moves
    // done before it stay done.
    nodes.mapNotNull { it.virtualFile?.toNioPath }.forEach { Files.move(it, folder.resolve(it.fileName)) }
    // The tree is reloaded from the root because moved files change several folders at once.
    pane.updateFromRoot()
  }
}
