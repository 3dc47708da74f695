package com.jetbrains.thinclient

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/**
 * The messages of the frontend, in `messages/PlatformFrontendSplitBundle.properties`.
 */
object PlatformFrontendSplitBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.PlatformFrontendSplitBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String =
    try {
      MessageFormat.format(bundle.getString(key), *params)
    }
    catch (_: MissingResourceException) {
      "!$key!"
    }
}
