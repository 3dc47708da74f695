// Stand-in for the host platform's PSI look-ups from an editor.
package com.intellij.psi.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

object PsiUtilBase {
  /** The PSI file of the file [editor] edits. */
  @JvmStatic
  fun getPsiFileInEditor(editor: Editor, project: Project): PsiFile? = editor.virtualFile?.let { PsiFile(project, it) }
}
