// Stand-in for the host platform's card panel of the settings dialog: makes the component of a configurable.
package com.intellij.openapi.options.ex

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JPanel

object ConfigurableCardPanel {
  @JvmStatic
  fun createConfigurableComponent(configurable: Configurable): JComponent {
    val component = configurable.createComponent() ?: JPanel()
    configurable.reset()
    return component
  }
}
