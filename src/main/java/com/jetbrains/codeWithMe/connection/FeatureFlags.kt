package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/** Named on/off switches that a connection record carries. */
@Serializable
data class FeatureFlags(val flags: Map<String, Boolean> = emptyMap()) {
  /**
   * A missing name counts as off, the same as false.
   */
  fun isEnabled(name: String): Boolean = flags[name] == true
}
