package com.intellij.platform.frontend.split.daemon

import kotlinx.coroutines.CoroutineScope

/**
 * Lets updateAllEditors be launched as a UI coroutine; the given scope is not used.
 */
internal class SyntaxHighlighterColorsUpdaterClosure(
  private val updater: SyntaxHighlighterColorsUpdater
) : suspend (CoroutineScope) -> Unit {
  // Re-applies the current syntax highlighter colors to every open editor.
  override suspend fun invoke(scope: CoroutineScope) {
    updater.updateAllEditors()
  }
}
