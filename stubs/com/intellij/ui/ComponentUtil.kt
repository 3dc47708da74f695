// Stand-in for the host platform's component utilities.
package com.intellij.ui

import java.awt.Component
import java.awt.Window
import javax.swing.SwingUtilities

object ComponentUtil {
  @JvmStatic
  fun <T> getParentOfType(type: Class<out T>, component: Component?): T? {
    var current = component
    while (current != null) {
      if (type.isInstance(current)) @Suppress("UNCHECKED_CAST") return current as T
      current = current.parent
    }
    return null
  }

  @JvmStatic
  fun getWindow(component: Component?): Window? =
    component as? Window ?: component?.let { SwingUtilities.getWindowAncestor(it) }
}
