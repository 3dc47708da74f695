// Stand-in for the host platform's caption of a popup: a panel that shows whether its window is active.
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.JPanel

open class CaptionPanel : JPanel(BorderLayout()) {
  var isActive: Boolean = false
    private set

  open fun setActive(active: Boolean) {
    isActive = active
  }
}
