// Stand-in for the host platform's "select in" targets: a view that can show and select a file.
package com.intellij.ide

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface SelectInContext {
  val project: Project
  val virtualFile: VirtualFile
}

class FileSelectInContext(override val project: Project, override val virtualFile: VirtualFile) : SelectInContext

interface SelectInTarget {
  fun canSelect(context: SelectInContext): Boolean
  fun selectIn(context: SelectInContext, requestFocus: Boolean)
}
