package com.jetbrains.rdserver

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** The messages of the split backend (`messages/SplitBackendBundle.properties`); a missing one is its key. */
object SplitBackendBundle {
  /**
   * Loaded once on first use; without the bundle every message is its key.
   */
  private val bundle: ResourceBundle? by lazy {
    try {
      ResourceBundle.getBundle("messages.SplitBackendBundle")
    }
    catch (_: MissingResourceException) {
      null
    }
  }

  fun message(key: String, vararg params: Any?): String {
    val pattern = bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: key
    // Without params the pattern skips MessageFormat, so its quotes and braces stay as written.
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }
}
