// Stand-in for the host platform's decorator of a tool window with a header: a component shown above the window's own.
package com.intellij.toolWindow

import com.intellij.openapi.wm.impl.InternalDecorator
import java.awt.BorderLayout
import javax.swing.JComponent

open class InternalDecoratorImpl : InternalDecorator() {
  /** The component shown above the tool window's; null: none. */
  var headerComponent: JComponent? = null
    set(value) {
      field?.let { remove(it) }
      field = value
      value?.let { add(it, BorderLayout.NORTH) }
      revalidate()
      repaint()
    }
}
