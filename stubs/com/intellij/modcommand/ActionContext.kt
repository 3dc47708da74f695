// Stand-in for the host platform's context a ModCommand is made and run in: project, file and caret.
package com.intellij.modcommand

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class ActionContext(val project: Project, val file: PsiFile?, val offset: Int)
