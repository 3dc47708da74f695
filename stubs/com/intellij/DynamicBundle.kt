// Stand-in for the host platform's message bundle base: the messages of a properties resource, formatted with their
// parameters; a message the resource lacks is its key between exclamation marks.
package com.intellij

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

open class DynamicBundle(private val pathToBundle: String) {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(pathToBundle) }

  fun getMessage(key: String, vararg params: Any?): String =
    try {
      MessageFormat.format(bundle.getString(key), *params)
    }
    catch (_: MissingResourceException) {
      "!$key!"
    }
}
