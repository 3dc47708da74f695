package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.LcrRowImpl
import java.awt.Component
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * Renders a UI-DSL list row as one label, the form the remote UI model shows as a single text control: the texts
 * of the row joined, and its first icon.
 */
class BeUIDslListRowRenderer<T>(private val renderContent: (LcrRow<T>) -> Unit) : ListCellRenderer<T> {
  /**
   * This one label is reused for every cell, so each call overwrites what the previous call
   * returned.
   */
  private val label = JLabel()

  override fun getListCellRendererComponent(list: JList<out T>, value: T, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    val row = LcrRowImpl(list, value, index, isSelected).also(renderContent)
    // Only String cells become text, joined by single spaces. A row with no text gives an empty
    // label.
    label.text = row.cells.filterIsInstance<String>().joinToString(" ")
    label.icon = row.cells.filterIsInstance<Icon>().firstOrNull()
    // The label is made opaque so the selection background set below is painted.
    label.isOpaque = true
    label.background = if (isSelected) list.selectionBackground else list.background
    label.foreground = if (isSelected) list.selectionForeground else list.foreground
    return label
  }
}
