// Stand-in for the host platform's maker of tool-window contents.
package com.intellij.ui.content

import javax.swing.JComponent

object ContentFactory {
  @JvmStatic
  fun getInstance(): ContentFactory = this

  fun createContent(component: JComponent, displayName: String?, isLockable: Boolean): Content = object : Content {
    override fun getComponent(): JComponent = component
    override fun getDisplayName(): String = displayName.orEmpty()
  }
}
