// Stand-in for the host platform's link that runs an action.
package com.intellij.ui.components

import java.awt.event.ActionEvent
import javax.swing.JButton

class ActionLink(text: String, perform: (ActionEvent) -> Unit) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener { perform(it) }
  }
}
