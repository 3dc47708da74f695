// Stand-in for the host platform's listener that keeps a selection when the selected row goes away.
package com.intellij.ui.tree

import javax.swing.JTree
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener

class RestoreSelectionListener : TreeSelectionListener {
  override fun valueChanged(event: TreeSelectionEvent) {
    val tree = event.source as? JTree ?: return
    if (tree.selectionCount == 0) event.oldLeadSelectionPath?.parentPath?.takeIf { tree.getRowForPath(it) >= 0 }?.let { tree.selectionPath = it }
  }
}
