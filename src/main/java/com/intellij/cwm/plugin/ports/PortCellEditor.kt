package com.intellij.cwm.plugin.ports

import com.intellij.ui.components.fields.ExtendableTextField
import javax.swing.DefaultCellEditor

class PortCellEditor(private val cellEditor: ExtendableTextField, private val model: CodeWithMePortsTableModel, private val port: UiForwardedPort) : DefaultCellEditor(cellEditor) {
  override fun stopCellEditing(): Boolean {
    val value = cellEditor.text?.toIntOrNull()
    if (value != null && port.port.toIntOrNull() == value) {
      return super.stopCellEditing()
    }
    if (model.checkPort(port, cellEditor.text, cellEditor) == null) {
      return super.stopCellEditing()
    }
    return false
  }
}
