// Stand-in for the host platform's icons: plain coloured squares.
package com.intellij.icons

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object AllIcons {
  private class SquareIcon(private val color: Color) : Icon {
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      g.color = color
      g.fillRect(x + 2, y + 2, 12, 12)
    }

    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
  }

  object Toolwindows {
    @JvmField
    val ToolWindowProject: Icon = SquareIcon(Color(0x6e, 0x90, 0xc0))
  }
}
