/*
 * Holds a binding and a path string as a suspending function that expands by that path when
 * invoked.
 */
package com.jetbrains.rdserver.projectView

import kotlinx.coroutines.CoroutineScope

internal class BackendProjectViewPaneBindingExpandByPathClosure(private val binding: BackendProjectViewPaneBinding, private val path: String) : suspend (CoroutineScope) -> Int {
  /**
   * The binding's Int passes through unchanged, and the scope is ignored.
   */
  override suspend fun invoke(scope: CoroutineScope): Int {
    return binding.expandByPathSuspending(path)
  }
}
