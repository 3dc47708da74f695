package com.intellij.ide.account

import com.intellij.shared.model.ValueHolder

/**
 * Checks a build record; throws when it fails.
 */
fun interface BuildInfoValidator {
  /**
   * A failing record is signalled by throwing, not by returning false; the holder may be null.
   */
  fun validate(holder: ValueHolder?): Boolean
}
