// Stand-in for the host platform's text editor: a document with a caret, drawn with a colour scheme.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.EditorColorsScheme

class CaretModel {
  @Volatile
  var offset: Int = 0
}

interface Editor {
  val document: Document
  val caretModel: CaretModel
  var colorsScheme: EditorColorsScheme
}
