package com.intellij.cwm.plugin.ports

import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel

/** The table of forwarded ports: a number column that is edited and checked, and the port type. */
class CodeWithMePortsTableModel : ListTableModel<UiForwardedPort>(PortNumberColumn, PortTypeColumn("Type")) {
  /** Why [text] can't be the number of [port] (shown on [component]), or null when it can. */
  fun checkPort(port: UiForwardedPort, text: String, component: ExtendableTextField): String? {
    // Surrounding spaces are ignored, so " 8080 " is read as 8080.
    val number = text.trim().toIntOrNull()
    val error = when {
      number == null -> "Port must be a number"
      number !in 1..65535 -> "Port must be between 1 and 65535"
      // Compared by identity to skip the edited row itself. Rows whose text is not a number never
      // count as duplicates.
      items.any { it !== port && it.port.trim().toIntOrNull() == number } -> "Port $number is already in the table"
      else -> null
    }
    // A null error clears the tooltip left by an earlier failed check.
    component.toolTipText = error
    return error
  }

  /** The editor of a row's port number: checked when editing stops; the row goes when focus leaves it invalid. */
  fun createPortEditor(port: UiForwardedPort): PortCellEditor {
    val field = ExtendableTextField(port.port)
    field.addFocusListener(PortFocusListener(this, port, field))
    return PortCellEditor(field, this, port)
  }

  /**
   * Only the port number column can be edited. The type stays fixed.
   */
  override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = columnIndex == 0

  override fun setValueAt(aValue: Any?, rowIndex: Int, columnIndex: Int) {
    if (columnIndex != 0) return
    // Stored trimmed, so later checks and lookups see the bare number.
    items[rowIndex].port = aValue.toString().trim()
    fireTableCellUpdated(rowIndex, columnIndex)
  }

  private object PortNumberColumn : ColumnInfo<UiForwardedPort, String>("Port") {
    override fun valueOf(item: UiForwardedPort): String = item.port
  }
}
