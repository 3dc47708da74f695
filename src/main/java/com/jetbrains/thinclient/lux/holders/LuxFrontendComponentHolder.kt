package com.jetbrains.thinclient.lux.holders

import com.intellij.openapi.actionSystem.DataKey
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel

/**
 * Holds the panel that shows a host component on the client.
 */
class LuxFrontendComponentHolder(val panel: LuxFrontendPanel) {
  companion object {
    /** The holder of the host component in a data context. */
    @JvmField
    val KEY: DataKey<LuxFrontendComponentHolder> = DataKey.create("LuxFrontendComponentHolder")
  }
}
