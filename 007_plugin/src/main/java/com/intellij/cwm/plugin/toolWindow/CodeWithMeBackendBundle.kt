package com.intellij.cwm.plugin

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** The messages of the session host, in `messages/CodeWithMeBackendBundle.properties`. */
object CodeWithMeBackendBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.CodeWithMeBackendBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String =
    try {
      MessageFormat.format(bundle.getString(key), *params)
    }
    catch (_: MissingResourceException) {
      "!$key!"
    }
}
