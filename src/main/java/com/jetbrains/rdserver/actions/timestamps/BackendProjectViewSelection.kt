package com.jetbrains.rdserver.actions.timestamps

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding

/** The project-view nodes a client had selected, by the ids its pane binding gave them. */
class BackendProjectViewSelection(val nodeIds: List<Int>) {
  /**
   * Empty when the session has no pane binding. The ids mean something only to the binding that
   * issued them.
   */
  fun getNodes(session: ClientProjectSession): List<AbstractTreeNode<*>> =
    session.getService(BackendProjectViewPaneBinding::class.java)?.getNodes(nodeIds).orEmpty()
}
