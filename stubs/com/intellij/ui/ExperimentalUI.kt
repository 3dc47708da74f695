// Stand-in for the host platform's UI flavour switches and icon manager.
package com.intellij.ui

object NewUiValue {
  private var override: Boolean? = null

  @JvmStatic
  fun isEnabled(): Boolean = override ?: true

  @JvmStatic
  fun overrideNewUiForOneRemDevSession(value: Boolean) {
    override = value
  }
}

object ExperimentalUI {
  @JvmStatic
  fun isNewUI(): Boolean = NewUiValue.isEnabled()

  /** Stores the UI flavour for the next starts too. */
  @JvmStatic
  fun setNewUI(value: Boolean) = NewUiValue.overrideNewUiForOneRemDevSession(value)
}

interface IconManager {
  companion object {
    private var active: IconManager? = null

    @JvmStatic
    fun activate(impl: IconManager?) {
      active = impl
    }
  }
}
