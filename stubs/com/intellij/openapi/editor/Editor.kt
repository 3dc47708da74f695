// Stand-in for the host platform's text editor: a document (of a file) with a caret, drawn with a colour scheme,
// in a project, until it is disposed.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class CaretModel {
  @Volatile
  var offset: Int = 0
}

interface Editor {
  val document: Document
  val caretModel: CaretModel
  var colorsScheme: EditorColorsScheme
  val project: Project?
  val virtualFile: VirtualFile?
  val isDisposed: Boolean
}
