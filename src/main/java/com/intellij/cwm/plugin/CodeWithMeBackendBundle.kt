package com.intellij.cwm.plugin

import com.intellij.DynamicBundle

/** The messages of the session host, in `messages/CodeWithMeBackendBundle.properties`. */
object CodeWithMeBackendBundle : DynamicBundle("messages.CodeWithMeBackendBundle") {
  /**
   * Looks up [key] for the current locale and formats it with [params].
   */
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
