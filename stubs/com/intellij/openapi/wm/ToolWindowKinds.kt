// Stand-in for the host platform's tool-window sides, types and content layouts.
package com.intellij.openapi.wm

class ToolWindowAnchor private constructor(private val text: String) {
  override fun toString(): String = text

  companion object {
    @JvmField val TOP = ToolWindowAnchor("top")
    @JvmField val LEFT = ToolWindowAnchor("left")
    @JvmField val BOTTOM = ToolWindowAnchor("bottom")
    @JvmField val RIGHT = ToolWindowAnchor("right")
  }
}

enum class ToolWindowType { DOCKED, FLOATING, SLIDING, WINDOWED }

enum class ToolWindowContentUiType { TABBED, COMBO }
