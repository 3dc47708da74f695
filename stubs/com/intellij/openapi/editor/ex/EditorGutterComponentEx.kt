// Stand-in for the host platform's gutter of an editor (line numbers and icons beside its text).
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Editor
import javax.swing.JComponent

abstract class EditorGutterComponentEx : JComponent() {
  abstract val editor: Editor
}
