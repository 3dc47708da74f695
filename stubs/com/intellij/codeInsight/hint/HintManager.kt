// Stand-in for the host platform's editor hints (the small pop-ups over an editor); none is shown here.
package com.intellij.codeInsight.hint

import java.util.concurrent.CopyOnWriteArrayList

class HintManager private constructor() {
  private val hints = CopyOnWriteArrayList<() -> Unit>()

  /** Shows a hint; [hide] takes it away. */
  fun showHint(hide: () -> Unit) {
    hints.add(hide)
  }

  fun hideAllHints() {
    hints.forEach { it() }
    hints.clear()
  }

  companion object {
    private val instance = HintManager()

    @JvmStatic
    fun getInstance(): HintManager = instance
  }
}
