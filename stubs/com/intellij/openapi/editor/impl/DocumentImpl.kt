// Stand-in for the host platform's document implementation over a string.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document

class DocumentImpl(text: CharSequence, @Suppress("UNUSED_PARAMETER") forUseInNonAWTThread: Boolean = false) : Document {
  override var text: String = text.toString()
    private set
  private var readOnly = false
  private val lineStarts: List<Int>
    get() = listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }

  override fun getLineCount(): Int = lineStarts.size

  override fun getLineStartOffset(line: Int): Int = lineStarts[line]

  override fun getLineEndOffset(line: Int): Int = if (line + 1 < lineStarts.size) lineStarts[line + 1] - 1 else text.length

  override fun setReadOnly(isReadOnly: Boolean) {
    readOnly = isReadOnly
  }

  fun setText(newText: CharSequence) {
    check(!readOnly) { "the document is read-only" }
    text = newText.toString()
  }
}
