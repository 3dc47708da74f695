// Stand-in for the host platform's document: text split into lines, maybe read-only.
package com.intellij.openapi.editor

interface Document {
  val text: String

  fun getLineCount(): Int
  fun getLineStartOffset(line: Int): Int
  fun getLineEndOffset(line: Int): Int
  fun setReadOnly(isReadOnly: Boolean)
}
