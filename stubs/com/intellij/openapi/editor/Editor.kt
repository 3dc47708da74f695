// Stand-in for the host platform's text editor: here only the colour scheme it draws with.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.EditorColorsScheme

interface Editor {
  var colorsScheme: EditorColorsScheme
}
