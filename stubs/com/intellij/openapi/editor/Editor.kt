// Stand-in for the host platform's text editor: a document with a caret.
package com.intellij.openapi.editor

class CaretModel {
  @Volatile
  var offset: Int = 0
}

interface Editor {
  val document: Document
  val caretModel: CaretModel
}
