// Stand-in for the host platform's settings page: a named configurable, which may also give a component for the
// top of the settings dialog.
package com.intellij.openapi.options

import javax.swing.JComponent

interface Configurable : UnnamedConfigurable {
  val displayName: String

  /** What the top component of a configurable may ask of the dialog. */
  interface TopComponentController {
    fun setLeftComponent(component: JComponent?)
    fun showProgress(start: Boolean)
  }

  interface TopComponentProvider {
    fun getCenterComponent(controller: TopComponentController): JComponent
  }

  companion object {
    @JvmField
    val APPLICATION_CONFIGURABLE: com.intellij.openapi.extensions.ExtensionPointName<Configurable> =
      com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.applicationConfigurable")
  }
}
