// Stand-in for the host platform's message bundle of the IDE: there are no bundle files here, so a message is its
// key with the parameters filled in.
package com.intellij.ide

import java.text.MessageFormat

object IdeBundle {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = if (params.isEmpty()) key else MessageFormat.format(key, *params)
}
