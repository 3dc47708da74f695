package com.intellij.cwm.plugin.common

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** The shared messages of sessions, in `messages/CodeWithMeCommonBundle.properties`. */
object CodeWithMeCommonBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.CodeWithMeCommonBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String =
    try {
      MessageFormat.format(bundle.getString(key), *params)
    }
    catch (_: MissingResourceException) {
      "!$key!"
    }
}
