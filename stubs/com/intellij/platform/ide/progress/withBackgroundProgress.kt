// Stand-in for the host platform's background progress: runs the action; with no UI, the title goes to the log.
package com.intellij.platform.ide.progress

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Ignores [cancellable], unlike the platform.
 */
suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend CoroutineScope.() -> T): T {
  Logger.getInstance("#com.intellij.platform.ide.progress").info("${project.name}: $title")
  return coroutineScope(action)
}
