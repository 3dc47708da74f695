// Stand-in for the host platform's popup caption with a title, and icons for an active and an inactive window.
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JLabel

class TitlePanel(private val regular: Icon?, private val inactive: Icon?) : CaptionPanel() {
  val label = JLabel(regular)

  init {
    add(label, BorderLayout.CENTER)
  }

  fun setText(text: String?) {
    label.text = text
  }

  override fun setActive(active: Boolean) {
    super.setActive(active)
    label.icon = if (active) regular else inactive
  }
}
