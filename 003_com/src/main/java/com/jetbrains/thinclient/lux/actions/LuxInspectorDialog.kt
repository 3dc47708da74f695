package com.jetbrains.thinclient.lux.actions

import com.intellij.openapi.observable.properties.AtomicProperty
import java.awt.Component

/**
 * The LUX inspector: the component chosen in it.
 */
class LuxInspectorDialog {
  val selectedComponent = AtomicProperty<Component?>(null)
}
