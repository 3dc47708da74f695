// Stand-in for the host platform's listener of the global colour scheme.
package com.intellij.openapi.editor.colors

fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme?)
}
