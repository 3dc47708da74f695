package com.jetbrains.thinclient.projectView

import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.EventQueue
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

/**
 * The nodes of a remote Project View pane as a Swing tree model.
 */
class ThinClientTreeModel(private val binding: ThinClientProjectViewPaneBinding) : TreeModel {
  /**
   * Copy-on-write, so a listener may add or remove listeners while an event is being delivered,
   * and registration from another thread needs no lock.
   */
  private val listeners = CopyOnWriteArrayList<TreeModelListener>()

  override fun getRoot(): ThinClientProjectViewNode = binding.model.root
  /**
   * Every node handed to this model must be a ThinClientProjectViewNode; anything else fails the
   * cast with ClassCastException.
   */
  override fun getChild(parent: Any, index: Int): Any = (parent as ThinClientProjectViewNode).children[index]
  override fun getChildCount(parent: Any): Int = (parent as ThinClientProjectViewNode).children.size
  override fun isLeaf(node: Any): Boolean = (node as ThinClientProjectViewNode).children.isEmpty()
  /**
   * Gives -1 for a null or foreign parent, or for a child that is not among the parent's children,
   * as TreeModel expects.
   */
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = (parent as? ThinClientProjectViewNode)?.children?.indexOf(child) ?: -1
  /**
   * Nodes are never edited in place, so edits made through the tree are dropped.
   */
  override fun valueForPathChanged(path: TreePath?, newValue: Any?) {}
  override fun addTreeModelListener(l: TreeModelListener) { listeners.add(l) }
  override fun removeTreeModelListener(l: TreeModelListener) { listeners.remove(l) }

  /** Everything changed. */
  fun invalidate() = refresh(listOf(TreePath(root)), true)

  /** The nodes of [paths] changed, with their children when [structure]. */
  fun refresh(paths: List<TreePath>, structure: Boolean) = runOrInvokeLater {
    for (path in paths) {
      val event = TreeModelEvent(this, path)
      // When [structure] is set, listeners reload the whole subtree under each path; otherwise
      // only the node itself is redrawn.
      listeners.forEach { if (structure) it.treeStructureChanged(event) else it.treeNodesChanged(event) }
    }
  }

  /**
   * Swing listeners expect events on the event dispatch thread. Off that thread the action is
   * queued, so it may run after the caller has returned.
   */
  fun runOrInvokeLater(action: () -> Unit) {
    if (EventQueue.isDispatchThread()) action() else EventQueue.invokeLater(action)
  }
}
