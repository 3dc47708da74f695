// Stand-in for the host platform's message bundle: a message is its key with the parameters.
package com.intellij.ide

object IdeBundle {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = if (params.isEmpty()) key else key + params.joinToString(", ", " (", ")")
}
