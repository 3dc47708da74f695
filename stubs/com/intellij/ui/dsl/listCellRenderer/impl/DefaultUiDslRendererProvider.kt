// Stand-in for the host platform's maker of UI-DSL list renderers (an application service): each row is a panel
// with a label per text or icon the content puts into it.
package com.intellij.ui.dsl.listCellRenderer.impl

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.LcrRowImpl
import java.awt.FlowLayout
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListCellRenderer

open class DefaultUiDslRendererProvider {
  open fun <T : Any?> getLcrRenderer(renderContent: (LcrRow<T>) -> Unit): ListCellRenderer<T> = ListCellRenderer { list, value, index, selected, _ ->
    val row = LcrRowImpl(list, value, index, selected).also(renderContent)
    JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
      background = if (selected) list.selectionBackground else list.background
      for (cell in row.cells) add(if (cell is Icon) JLabel(cell) else JLabel(cell as String))
    }
  }
}
