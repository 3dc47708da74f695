package com.intellij.cwm.plugin.ports

import com.intellij.ui.components.fields.ExtendableTextField
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PortTableTest {
  /**
   * Sets the text and commits it. The result is whether the editor accepted the value and stopped
   * editing.
   */
  private fun PortCellEditor.type(text: String): Boolean {
    (component as ExtendableTextField).text = text
    return stopCellEditing()
  }

  private fun PortCellEditor.leave() =
    (component as ExtendableTextField).focusListeners.filterIsInstance<PortFocusListener>().forEach { it.focusLost(null) }

  @Test
  fun `a port cell accepts only a free port number and its row goes when focus leaves it invalid`() {
    val model = CodeWithMePortsTableModel()
    val web = UiForwardedPort("8080", PortType.GLOBAL)
    val db = UiForwardedPort("5432", PortType.PER_CLIENT_DIRECT)
    model.addRow(web)
    model.addRow(db)
    assertEquals("PER_CLIENT_DIRECT", model.getValueAt(1, 1))

    val editor = model.createPortEditor(web)
    // The row's own port is not counted as a clash.
    assertTrue(editor.type("8080"))
    // Rejected values: text that is not a number, a number above 65535, and a port another row
    // already holds.
    assertFalse(editor.type("http"))
    assertFalse(editor.type("70000"))
    assertFalse(editor.type("5432"))
    assertEquals("Port 5432 is already in the table", (editor.component as ExtendableTextField).toolTipText)
    assertTrue(editor.type("8081"))
    editor.leave()
    // Leaving with a valid value keeps every row, in order.
    assertEquals(listOf(web, db), model.items)
  }

  @Test
  fun `leaving an invalid new row removes that row, not another new one`() {
    val model = CodeWithMePortsTableModel()
    // Both new rows have the same empty port, so only the edited row's identity tells them apart.
    val first = UiForwardedPort("", PortType.GLOBAL)
    val second = UiForwardedPort("", PortType.GLOBAL)
    model.addRow(first)
    model.addRow(second)

    val editor = model.createPortEditor(second)
    assertFalse(editor.type("x"))
    editor.leave()

    assertEquals(listOf(first), model.items)
  }
}
