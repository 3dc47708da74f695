// Stand-in for the rd framework's logger factory: makes the loggers of rd categories.
package com.jetbrains.rd.util

import com.intellij.openapi.diagnostic.Logger

interface ILoggerFactory {
  /**
   * Gives the host's logger type in this stub, unlike rd's factory, which gives rd's own Logger.
   */
  fun getLogger(category: String): Logger
}
