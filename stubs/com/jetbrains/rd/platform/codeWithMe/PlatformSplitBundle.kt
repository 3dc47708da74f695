// Stand-in for the rd platform's message bundle: there are no bundle files here, so a message is its key with the
// parameters filled in.
package com.jetbrains.rd.platform.codeWithMe

import java.text.MessageFormat

object PlatformSplitBundle {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = if (params.isEmpty()) key else MessageFormat.format(key, *params)
}
