// Stand-in for the host platform's notification banner: a text on a coloured strip with a close button.
package com.intellij.ui

import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

open class EditorNotificationPanel(background: Color) : JPanel(BorderLayout()) {
  private val label = JLabel()
  private val closeButton = JButton("x").apply { isVisible = false }

  init {
    this.background = background
    add(label, BorderLayout.CENTER)
    add(closeButton, BorderLayout.EAST)
  }

  var text: String
    get() = label.text
    set(value) { label.text = value }

  /** Shows the close button, which runs [action]. */
  fun setCloseAction(action: Runnable) {
    closeButton.actionListeners.forEach { closeButton.removeActionListener(it) }
    closeButton.addActionListener { action.run() }
    closeButton.isVisible = true
  }
}
