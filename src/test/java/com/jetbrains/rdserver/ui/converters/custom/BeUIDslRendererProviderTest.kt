package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.service
import com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JLabel
import javax.swing.JList

class BeUIDslRendererProviderTest {
  @Test
  fun `list rows are rendered as one label for a remote client and by the platform under the local client id`() {
    val list = JList(arrayOf("alpha", "beta"))
    // Two text parts for one row; the remote renderer joins them with a space, e.g. "beta" and
    // "#1" give "beta #1".
    val content = { row: com.intellij.ui.dsl.listCellRenderer.LcrRow<String> -> row.text(row.value); row.text("#${row.index}") }

    val remote = ClientId.withClientId(ClientId("renderer-guest")) { service<DefaultUiDslRendererProvider>().getLcrRenderer(content) }
    assertTrue(remote is BeUIDslListRowRenderer<*>)
    val label = remote.getListCellRendererComponent(list, "beta", 1, true, false) as JLabel
    assertEquals("beta #1", label.text)
    // isSelected is true, so the label takes the list's selection background.
    assertEquals(list.selectionBackground, label.background)

    val local = ClientId.withClientId(ClientId.localId) { service<DefaultUiDslRendererProvider>().getLcrRenderer(content) }
    assertFalse(local is BeUIDslListRowRenderer<*>)
    // Under the local id the platform renderer is used, and it gives no plain JLabel.
    assertFalse(local.getListCellRendererComponent(list, "alpha", 0, false, false) is JLabel)
  }
}
