// Stand-in for the host platform's titled border: a title, the indent inside it and the space outside it.
package com.intellij.ui.border

import java.awt.Insets
import javax.swing.border.TitledBorder

class IdeaTitledBorder(title: String, val insideInsets: Insets, val outsideInsets: Insets) : TitledBorder(title)
