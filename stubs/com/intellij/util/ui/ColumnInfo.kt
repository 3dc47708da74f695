// Stand-in for the host platform's table column: its name and the value it shows for a row item.
package com.intellij.util.ui

abstract class ColumnInfo<Item, Aspect>(val name: String) {
  abstract fun valueOf(item: Item): Aspect?
}
