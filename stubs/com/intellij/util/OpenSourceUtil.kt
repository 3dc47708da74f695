// Stand-in for the host platform's opening of the sources a context names: their navigatables.
package com.intellij.util

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey

object OpenSourceUtil {
  fun interface Navigatable {
    fun navigate(requestFocus: Boolean)
  }

  @JvmField
  val NAVIGATABLE_ARRAY = DataKey.create<Array<Navigatable>>("navigatableArray")

  @JvmStatic
  fun openSourcesFrom(context: DataContext, requestFocus: Boolean) {
    context.getData(NAVIGATABLE_ARRAY)?.forEach { it.navigate(requestFocus) }
  }
}
