// Stand-in for the rd platform's logger factory that writes rd logs to the IDE log.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.ILoggerFactory

object IdeaRdLoggerFactor : ILoggerFactory {
  override fun getLogger(category: String): Logger = Logger.getInstance(category)
}
