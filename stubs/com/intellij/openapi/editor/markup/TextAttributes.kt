// Stand-in for the host platform's text attributes: colours and effect of highlighted text.
package com.intellij.openapi.editor.markup

import java.awt.Color

data class TextAttributes(var foregroundColor: Color? = null, var backgroundColor: Color? = null, val underlined: Boolean = false)
