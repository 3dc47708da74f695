// Stand-in for the rd UI layer's mapping of a protocol tool-window side to the platform's anchor.
package com.jetbrains.rd.ide.toolWindows

import com.intellij.openapi.wm.ToolWindowAnchor
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition

fun toIdeaAnchor(position: BeToolWindowPosition): ToolWindowAnchor = when (position) {
  BeToolWindowPosition.Left -> ToolWindowAnchor.LEFT
  BeToolWindowPosition.Right -> ToolWindowAnchor.RIGHT
  BeToolWindowPosition.Bottom -> ToolWindowAnchor.BOTTOM
  BeToolWindowPosition.Top -> ToolWindowAnchor.TOP
}
