// Stand-in for the host platform's tree visitor: what to do at each path of a tree walk.
package com.intellij.ui.tree

import javax.swing.tree.TreePath

fun interface TreeVisitor {
  enum class Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }

  fun visit(path: TreePath): Action
}
