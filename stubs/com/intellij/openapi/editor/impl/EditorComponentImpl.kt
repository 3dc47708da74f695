// Stand-in for the host platform's component that shows an editor's text.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import java.awt.Font
import javax.swing.JComponent

class EditorComponentImpl(val editor: Editor) : JComponent() {
  init {
    font = Font(Font.MONOSPACED, Font.PLAIN, 12)
  }
}
