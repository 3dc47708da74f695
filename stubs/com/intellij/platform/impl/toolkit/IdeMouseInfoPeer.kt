// Stand-in for the host toolkit's mouse info peer: remembers the component under the mouse from the mouse events
// it processes.
package com.intellij.platform.impl.toolkit

import java.awt.Component
import java.awt.Window
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

object IdeMouseInfoPeer {
  @Volatile
  private var componentUnderCursor: Component? = null

  @JvmStatic
  fun getComponentUnderCursor(): Component? = componentUnderCursor

  @JvmStatic
  fun processMouseEvent(event: MouseEvent, target: Window) {
    componentUnderCursor = if (event.id == MouseEvent.MOUSE_EXITED) null
    else SwingUtilities.convertPoint(event.component, event.point, target).let { SwingUtilities.getDeepestComponentAt(target, it.x, it.y) }
  }
}
