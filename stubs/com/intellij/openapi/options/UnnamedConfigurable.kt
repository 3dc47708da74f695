// Stand-in for the host platform's settings page without a name: a component that edits settings, applied or reset.
package com.intellij.openapi.options

import javax.swing.JComponent

interface UnnamedConfigurable {
  fun createComponent(): JComponent?
  val isModified: Boolean
  fun apply()
  fun reset() {}
  fun disposeUIResources() {}
}
