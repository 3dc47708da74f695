// Stand-in for the host platform's running of a chosen intention: checks that it is available, then invokes it.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

object ShowIntentionActionsHandler {
  @JvmStatic
  fun chooseActionAndInvoke(file: PsiFile, editor: Editor?, action: IntentionAction, commandName: String): Boolean {
    // Unlike the platform, commandName is ignored and no command wraps the call.
    if (!action.isAvailable(file.project, editor, file)) return false
    action.invoke(file.project, editor, file)
    return true
  }
}
