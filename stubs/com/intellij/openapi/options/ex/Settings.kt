// Stand-in for the host platform's settings of an open settings dialog: the configurable groups it shows and the
// data key it is known by.
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable

abstract class Settings(val groups: List<ConfigurableGroup>) {
  /** Shows [configurable] in the dialog. */
  abstract fun select(configurable: Configurable?): Boolean

  /**
   * Matches display names, where the platform matches ids.
   */
  fun find(id: String): Configurable? = groups.asSequence().flatMap { it.configurables.asSequence() }.firstOrNull { it.displayName == id }

  companion object {
    @JvmField
    val KEY: DataKey<Settings> = DataKey.create("options.editor")
  }
}

/** A named group of configurables of the settings dialog. */
interface ConfigurableGroup {
  val displayName: String
  val configurables: List<Configurable>
}
