package com.intellij.ide.account.service

/**
 * The flow flag of the checks: null on the normal path.
 */
object FlowControl {
  /**
   * This always returns null, so callers branching on it take the normal path.
   */
  @JvmStatic
  fun flag(): String? = null
}
