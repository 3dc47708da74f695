package com.jetbrains.thinclient

import com.intellij.DynamicBundle

/**
 * The messages of the frontend, in `messages/PlatformFrontendSplitBundle.properties`.
 */
object PlatformFrontendSplitBundle : DynamicBundle("messages.PlatformFrontendSplitBundle") {
  /**
   * Static, so Java code can call message without going through the object instance.
   */
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
