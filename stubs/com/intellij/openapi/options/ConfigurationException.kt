// Stand-in for the host platform's error of settings that cannot be applied: a message in HTML and a title.
package com.intellij.openapi.options

import com.intellij.openapi.util.text.HtmlChunk

open class ConfigurationException(message: String, val title: String = "Cannot Save Settings") : Exception(message) {
  val messageHtml: HtmlChunk get() = HtmlChunk.text(message.orEmpty())
}
