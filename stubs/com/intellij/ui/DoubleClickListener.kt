// Stand-in for the host platform's double-click listener.
package com.intellij.ui

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

abstract class DoubleClickListener {
  protected abstract fun onDoubleClick(event: MouseEvent): Boolean

  fun installOn(component: JComponent) {
    component.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2 && onDoubleClick(e)) e.consume()
      }
    })
  }
}
