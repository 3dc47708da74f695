/*
 * When the port text field loses focus, removes its row from the table model if checkPort returns
 * non-null for the typed text.
 */
package com.intellij.cwm.plugin.ports

import com.intellij.ui.components.fields.ExtendableTextField
import java.awt.event.FocusEvent
import java.awt.event.FocusListener

class PortFocusListener(private val model: CodeWithMePortsTableModel, private val port: UiForwardedPort, private val textField: ExtendableTextField) : FocusListener {
  override fun focusGained(e: FocusEvent?) {
  }

  override fun focusLost(e: FocusEvent?) {
    // Matches by identity, so only this exact object counts; null if the row is already gone.
    val portFromTable = model.items.find { it === port }
    // When the edited value fails validation, drop the row being edited
    if (model.checkPort(port, textField.text, textField) != null && portFromTable != null) {
      model.removeRow(model.indexOf(portFromTable))
    }
  }
}
