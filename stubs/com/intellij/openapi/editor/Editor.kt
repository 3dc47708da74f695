// Stand-in for the host platform's text editor: a document (of a file) with a caret, drawn with a colour scheme,
// in a project, until it is disposed.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

class CaretModel {
  @Volatile
  var offset: Int = 0
}

class SelectionModel {
  @Volatile
  var selectionStart: Int = 0
    private set
  @Volatile
  var selectionEnd: Int = 0
    private set

  fun setSelection(startOffset: Int, endOffset: Int) {
    selectionStart = startOffset
    selectionEnd = endOffset
  }
}

interface Editor {
  val document: Document
  val caretModel: CaretModel
  var colorsScheme: EditorColorsScheme
  val project: Project?
  val virtualFile: VirtualFile?
  val isDisposed: Boolean
  val contentComponent: JComponent

  fun <T> getUserData(key: Key<T>): T?

  fun <T> putUserData(key: Key<T>, value: T?)

  /** With no folding or soft wraps here, a visual position is the logical one. */
  fun visualToLogicalPosition(position: VisualPosition): LogicalPosition =
    LogicalPosition(position.line, position.column, position.leansRight)
}

data class LogicalPosition(val line: Int, val column: Int, val leansForward: Boolean = false)

data class VisualPosition(val line: Int, val column: Int, val leansRight: Boolean = false)
