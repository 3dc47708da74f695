// Stand-in for the host platform's tree model that reads a slow model in the background: here it walks the model
// on the UI thread.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import org.jetbrains.concurrency.Promise
import java.awt.EventQueue
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

class AsyncTreeModel(private val model: TreeModel, private val showLoadingNode: Boolean, parent: Disposable) : TreeModel by model {
  /** Walks the tree depth first until the visitor interrupts: the promise gets the path it stopped at, or null. */
  fun accept(visitor: TreeVisitor, allowLoading: Boolean): Promise<TreePath?> {
    val promise = Promise<TreePath?>()
    EventQueue.invokeLater { promise.setResult(model.root?.let { walk(TreePath(it), visitor) }) }
    return promise
  }

  private fun walk(path: TreePath, visitor: TreeVisitor): TreePath? {
    when (visitor.visit(path)) {
      TreeVisitor.Action.INTERRUPT -> return path
      // Unlike the platform, SKIP_SIBLINGS still walks the later siblings here; only the children
      // are skipped.
      TreeVisitor.Action.SKIP_CHILDREN, TreeVisitor.Action.SKIP_SIBLINGS -> return null
      TreeVisitor.Action.CONTINUE -> {}
    }
    val node = path.lastPathComponent
    for (i in 0 until model.getChildCount(node)) {
      walk(path.pathByAddingChild(model.getChild(node, i)), visitor)?.let { return it }
    }
    return null
  }

  override fun addTreeModelListener(l: TreeModelListener?) = model.addTreeModelListener(l)
}
