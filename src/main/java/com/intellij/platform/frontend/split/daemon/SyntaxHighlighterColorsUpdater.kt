package com.intellij.platform.frontend.split.daemon

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.rd.util.launchOnUi
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Re-colours the open editors with the global scheme when it changes.
 */
internal class SyntaxHighlighterColorsUpdater : EditorColorsListener {
  override fun globalSchemeChange(scheme: EditorColorsScheme?) {
    // The scheme argument is not used; the UI task rereads the global scheme when it runs, under a
    // lifetime that never ends.
    Lifetime.Eternal.launchOnUi(SyntaxHighlighterColorsUpdaterClosure(this))
  }

  fun updateAllEditors() {
    val scheme = EditorColorsManager.getInstance().globalScheme
    for (editor in EditorFactory.getInstance().allEditors) {
      editor.colorsScheme = scheme
    }
  }
}
