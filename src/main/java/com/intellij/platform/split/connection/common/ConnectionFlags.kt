package com.intellij.platform.split.connection.common

/** Process-wide switches of the connection code. */
object ConnectionFlags {
  /**
   * Volatile, so a change on one thread is seen by readers on other threads.
   */
  @Volatile
  private var disabled = false

  @JvmStatic
  fun setDisabled(value: Boolean) {
    disabled = value
  }

  @JvmStatic
  fun isDisabled(): Boolean = disabled
}
