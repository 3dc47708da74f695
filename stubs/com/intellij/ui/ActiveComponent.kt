// Stand-in for the host platform's component that knows whether its window is active.
package com.intellij.ui

import javax.swing.JComponent

interface ActiveComponent {
  fun setActive(active: Boolean)

  fun getComponent(): JComponent
}
