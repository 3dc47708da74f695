package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.initDefaultProperties
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.setTextFrom
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withBorder
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withSizeConstraints
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * This component as a control model for the client of [options]: a label as a label, any other component shown
 * as it is, with the component's state, border and size constraints; the component is kept under the model's data
 * id for as long as [lifetime] lives.
 */
fun Component.toBeModel(options: TrackOptions, lifetime: Lifetime): BeControl {
  // A label becomes a BeLabel that carries its text, foreground and mnemonic. Any other component
  // is transferred directly as a component.
  var model = if (this is JLabel) BeLabel().also { it.setTextFrom(text, foreground, displayedMnemonicIndex) }
  else createDirectTransferComponent(lifetime, options.session, this)
  // Only a JComponent has border, size-constraint and tooltip data, so a plain AWT component gets
  // its visibility alone.
  if (this is JComponent) {
    model.initDefaultProperties(this)
    // withBorder and withSizeConstraints may return a wrapping control, so the model that is
    // stored and returned is the wrapped one.
    model = model.withBorder(this, options.context).withSizeConstraints(this, options.context)
  }
  else {
    model.visible.value = if (isVisible) ControlVisibility.Visible else ControlVisibility.Hidden
  }
  // The model is stored after wrapping, so a lookup for this component finds the outermost
  // control.
  ConverterStorage.getInstance(options.session).storeComponent(this, model, lifetime)
  return model
}
