package com.intellij.cwm.plugin.common

import com.intellij.DynamicBundle

/** The shared messages of sessions, in `messages/CodeWithMeCommonBundle.properties`. */
object CodeWithMeCommonBundle : DynamicBundle("messages.CodeWithMeCommonBundle") {
  /**
   * Looks up [key] for the current locale and formats it with [params].
   */
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
