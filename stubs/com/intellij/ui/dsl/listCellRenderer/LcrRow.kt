// Stand-in for the host platform's UI-DSL list row: the value of a list cell, and the texts and icons it shows.
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.Icon
import javax.swing.JList

interface LcrRow<T> {
  val list: JList<out T>
  val value: T
  val index: Int
  val selected: Boolean

  fun icon(icon: Icon)
  fun text(text: String)
}

/** A row that keeps what the content put into it, in order: texts as strings, icons as icons. */
class LcrRowImpl<T>(override val list: JList<out T>, override val value: T, override val index: Int, override val selected: Boolean) : LcrRow<T> {
  val cells = ArrayList<Any>()

  override fun icon(icon: Icon) {
    cells.add(icon)
  }

  override fun text(text: String) {
    cells.add(text)
  }
}
