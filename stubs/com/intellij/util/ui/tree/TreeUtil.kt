// Stand-in for the host platform's tree utilities.
package com.intellij.util.ui.tree

import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import org.jetbrains.concurrency.Promise
import javax.swing.JTree
import javax.swing.tree.TreePath

object TreeUtil {
  /** Home and End select the first and the last row. */
  @JvmStatic
  fun installActions(tree: JTree) {
    tree.inputMap.put(javax.swing.KeyStroke.getKeyStroke("HOME"), "selectFirst")
    tree.inputMap.put(javax.swing.KeyStroke.getKeyStroke("END"), "selectLast")
  }

  /** Finds the path the visitor stops at, expands its parents and scrolls to it. */
  @JvmStatic
  fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath> {
    val result = Promise<TreePath>()
    // Rejects any other model; the platform's TreeUtil visits any tree model.
    val model = tree.model as? AsyncTreeModel ?: return result.also { it.setError(IllegalStateException("not an async tree")) }
    model.accept(visitor, true).onSuccess { path ->
      if (path == null) result.setError(NoSuchElementException("no such node"))
      else {
        tree.expandPath(path.parentPath)
        tree.scrollPathToVisible(path)
        result.setResult(path)
      }
    }
    return result
  }

  @JvmStatic
  fun selectPath(tree: JTree, path: TreePath) {
    tree.selectionPath = path
  }
}
