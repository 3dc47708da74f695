// Stand-in for the host platform's UI utilities.
package com.intellij.util.ui

import com.intellij.util.containers.JBIterable
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Font

object UIUtil {
  class ComponentTraverser(private val root: Component) {
    fun preOrderDfsTraversal(): JBIterable<Component> = JBIterable(Iterable { walk(root).iterator() })

    private fun walk(component: Component): Sequence<Component> = sequence {
      yield(component)
      if (component is Container) component.components.forEach { yieldAll(walk(it)) }
    }
  }

  @JvmStatic
  fun uiTraverser(root: Component): ComponentTraverser = ComponentTraverser(root)

  @JvmStatic
  fun layoutRecursively(component: Component) {
    if (component !is Container) return
    component.doLayout()
    component.components.forEach { layoutRecursively(it) }
  }

  /** The font itself when it shows CJK characters, else the dialog font that falls back to other fonts for them. */
  @JvmStatic
  fun getFontWithFallback(font: Font): Font =
    if (font.canDisplay('\u4e00')) font else Font(Font.DIALOG, font.style, 1).deriveFont(font.size2D)

  @JvmStatic
  fun invokeLaterIfNeeded(runnable: Runnable) {
    if (java.awt.EventQueue.isDispatchThread()) runnable.run() else java.awt.EventQueue.invokeLater(runnable)
  }

  @JvmStatic
  fun toAlpha(color: Color, alpha: Int): Color = Color(color.red, color.green, color.blue, alpha.coerceIn(0, 255))

  private const val SHOWING = "UIUtil.markAsShowing"
  private const val FOSTER_PARENT = "UIUtil.fosterParent"

  /** Marks a component as showing (or not) though it is in no window; [isShowing] answers for it. */
  @JvmStatic
  fun markAsShowing(component: javax.swing.JComponent, value: Boolean) =
    component.putClientProperty(SHOWING, if (value) true else null)

  @JvmStatic
  fun isShowing(component: Component): Boolean =
    component.isShowing || (component as? javax.swing.JComponent)?.getClientProperty(SHOWING) == true

  /** The component stands in [parent] though it is not added to it. */
  @JvmStatic
  fun setFosterParent(component: javax.swing.JComponent, parent: Component?) = component.putClientProperty(FOSTER_PARENT, parent)

  private const val MNEMONIC = '\u001B'

  /** The index, in the text without it, of the character after the mnemonic marker (`&` or ESC); -1 for none. */
  @JvmStatic
  fun getDisplayMnemonicIndex(text: String): Int {
    val index = text.indexOfFirst { it == '&' || it == MNEMONIC }
    return if (index >= 0 && index < text.length - 1) index else -1
  }

  @JvmStatic
  fun removeMnemonic(text: String): String {
    val index = getDisplayMnemonicIndex(text)
    return if (index < 0) text else text.removeRange(index, index + 1)
  }
}
