// Stand-in for the host platform's provider of "open in right split".
package com.intellij.ide.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey

interface OpenInRightSplitActionProvider {
  fun canOpenInRightSplit(e: AnActionEvent): Boolean
  fun openInRightSplit(e: AnActionEvent): Boolean

  companion object {
    @JvmField
    val DATA_KEY = DataKey.create<OpenInRightSplitActionProvider>("OpenInRightSplitActionProvider")
  }
}
