// Stand-in for the host platform's Settings dialog editor: shows the page selected in it.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import javax.swing.JPanel

open class SettingsEditor : JPanel() {
  var selected: Configurable? = null
    private set

  fun select(configurable: Configurable) {
    selected = configurable
  }
}
