/*
 * Adapts a selection notification into a suspend function of a coroutine scope, reporting one
 * model node for the binding.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import kotlinx.coroutines.CoroutineScope

internal class BackendProjectViewPaneBindingSelectSuspendingClosure(private val binding: BackendProjectViewPaneBinding,
                                                                     private val modelNode: AbstractTreeNode<*>) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The binding passes itself as the source, together with the node, to the object its publisher
    // returns.
    binding.publisher().onModelSelectionChanged(binding, modelNode)
  }
}
