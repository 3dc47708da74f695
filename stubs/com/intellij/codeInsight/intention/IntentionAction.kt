// Stand-in for the host platform's intentions: actions offered by Alt+Enter in an editor, and the kinds that
// carry a priority, customise their menu item or wrap another intention.
package com.intellij.codeInsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface IntentionAction {
  val text: String

  /**
   * Defaults to true here; the platform's interface declares it with no default body.
   */
  fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = true
  fun invoke(project: Project, editor: Editor?, file: PsiFile?)
}

interface PriorityAction {
  enum class Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }

  val priority: Priority
}

interface CustomizableIntentionAction : IntentionAction {
  val isShowIcon: Boolean
  val isSelectable: Boolean
  val isShowSubmenu: Boolean
  val tooltipText: String?
}

interface IntentionActionDelegate {
  val delegate: IntentionAction

  companion object {
    /** The intention under all the delegates wrapped around it. */
    @JvmStatic
    fun unwrap(action: IntentionAction): IntentionAction {
      var current = action
      while (current is IntentionActionDelegate) current = current.delegate
      return current
    }
  }
}
