// Stand-in for the host platform's list table model: a Swing table model over a list of row items.
package com.intellij.util.ui

import javax.swing.table.AbstractTableModel

open class ListTableModel<Item>(private vararg val columns: ColumnInfo<Item, *>) : AbstractTableModel() {
  private val rows = ArrayList<Item>()

  val items: List<Item> get() = rows

  fun addRow(item: Item) {
    rows.add(item)
    fireTableRowsInserted(rows.size - 1, rows.size - 1)
  }

  fun removeRow(index: Int) {
    rows.removeAt(index)
    fireTableRowsDeleted(index, index)
  }

  fun indexOf(item: Item): Int = rows.indexOf(item)

  override fun getRowCount(): Int = rows.size
  override fun getColumnCount(): Int = columns.size
  override fun getColumnName(column: Int): String = columns[column].name
  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = columns[columnIndex].valueOf(rows[rowIndex])
}
