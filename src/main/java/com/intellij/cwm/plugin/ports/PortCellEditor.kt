/*
 * Commits an edit of a forwarded port's cell only when the typed number equals the row's current
 * port or when the table model's check returns null.
 */
package com.intellij.cwm.plugin.ports

import com.intellij.ui.components.fields.ExtendableTextField
import javax.swing.DefaultCellEditor

class PortCellEditor(private val textField: ExtendableTextField, private val model: CodeWithMePortsTableModel, private val port: UiForwardedPort) : DefaultCellEditor(textField) {
  override fun stopCellEditing(): Boolean {
    val value = textField.text?.toIntOrNull()
    // Retyping the current port, such as 8080 over "8080", commits without calling checkPort.
    if (value != null && port.port.toIntOrNull() == value) {
      return super.stopCellEditing()
    }
    if (model.checkPort(port, textField.text, textField) == null) {
      return super.stopCellEditing()
    }
    // Returning false keeps the editor open with the rejected text.
    return false
  }
}
