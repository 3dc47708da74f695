// Stand-in for the host platform's component that shows an editor's text (unless the editor suppresses painting).
package com.intellij.openapi.editor.impl

import java.awt.Font
import javax.swing.JComponent

class EditorComponentImpl(val editor: EditorImpl) : JComponent() {
  init {
    font = Font(Font.MONOSPACED, Font.PLAIN, 12)
  }

  override fun paint(g: java.awt.Graphics?) {
    if (!editor.isPaintingSuppressed) super.paint(g)
  }
}
