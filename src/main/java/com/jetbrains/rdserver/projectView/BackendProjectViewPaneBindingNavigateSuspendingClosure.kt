/*
 * Wraps navigation to several project-view tree nodes as a suspend function of a coroutine scope.
 * The scope argument is ignored.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.writeIntentReadAction
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import kotlinx.coroutines.CoroutineScope

internal class BackendProjectViewPaneBindingNavigateSuspendingClosure(private val modelNodes: List<AbstractTreeNode<*>>, private val navigationRequest: RdProjectViewNavigation) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    writeIntentReadAction {
      // Nodes navigate in list order, each with the request's focus flag. An empty list does
      // nothing.
      modelNodes.forEach { it.navigate(navigationRequest.requestFocus) }
    }
  }

}
