package com.jetbrains.thinclient.projectView

import com.intellij.ide.SelectInContext
import com.intellij.ide.SelectInTarget
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.tree.TreeVisitor
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.jetbrains.concurrency.Promise
import javax.swing.tree.TreePath

/**
 * Selects a file in a remote Project View pane.
 */
class ThinClientProjectViewSelectInTarget(private val pane: ThinClientProjectViewPane) : SelectInTarget {
  /**
   * Any file is accepted; the visitor in selectIn works out whether the pane holds it.
   */
  override fun canSelect(context: SelectInContext): Boolean = true

  override fun selectIn(context: SelectInContext, requestFocus: Boolean) {
    selectIn(context.project, context.virtualFile, requestFocus)
  }

  /**
   * Stops at the first node whose file equals file. If no node matches, the promise gives no path
   * and nothing is selected.
   */
  fun selectIn(project: Project, file: VirtualFile, requestFocus: Boolean): Promise<TreePath> =
    pane.select(TreeVisitor { path ->
      if ((path.lastPathComponent as? ThinClientProjectViewNode)?.virtualFile == file) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
    }, requestFocus)
}
