package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import java.awt.Component
import javax.swing.JLabel

/**
 * This component as a control model for the client of [options]: a label as a label, any other component shown
 * as it is; the component is kept under the model's data id for as long as [lifetime] lives.
 */
fun Component.toBeModel(options: TrackOptions, lifetime: Lifetime): BeControl {
  val model = if (this is JLabel) BeLabel(text.orEmpty()) else createDirectTransferComponent(lifetime, options.session, this)
  model.visible.value = isVisible
  ConverterStorage.getInstance(options.session).storeComponent(this, model, lifetime)
  return model
}
