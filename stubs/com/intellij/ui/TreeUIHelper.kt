// Stand-in for the host platform's tree helpers: speed search selects the first row that starts with the typed text.
package com.intellij.ui

import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JTree

class TreeUIHelper private constructor() {
  fun installTreeSpeedSearch(tree: JTree) {
    tree.addKeyListener(object : KeyAdapter() {
      private val typed = StringBuilder()

      override fun keyTyped(e: KeyEvent) {
        if (e.keyChar == '\u001b') typed.clear() else if (!e.keyChar.isISOControl()) typed.append(e.keyChar)
        val row = (0 until tree.rowCount).firstOrNull { tree.getPathForRow(it).lastPathComponent.toString().startsWith(typed, ignoreCase = true) }
        row?.let { tree.setSelectionRow(it) }
      }
    })
  }

  companion object {
    private val instance = TreeUIHelper()

    @JvmStatic
    fun getInstance(): TreeUIHelper = instance
  }
}
