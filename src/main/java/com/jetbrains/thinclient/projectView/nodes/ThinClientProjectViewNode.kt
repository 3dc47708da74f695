package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.vfs.VirtualFile

/**
 * A node of a remote Project View pane: its id on the backend, its text and the file it stands for.
 */
class ThinClientProjectViewNode(val id: Int, text: String, val virtualFile: VirtualFile? = null) : AbstractTreeNode<String>(text) {
  /**
   * The model reads this list directly, so any change must be followed by a refresh of the tree
   * model.
   */
  val children = mutableListOf<ThinClientProjectViewNode>()

  override fun getChildren(): Collection<ThinClientProjectViewNode> = children

  /**
   * The tree renders a node by its text.
   */
  override fun toString(): String = value
}
