// Stand-in for the host platform's border with a name (that themes and converters recognise).
package com.intellij.ui.border

import javax.swing.border.Border

class NamedBorder(val name: String, private val delegate: Border) : Border by delegate
