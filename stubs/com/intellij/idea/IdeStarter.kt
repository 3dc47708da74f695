// Stand-in for the host platform's default starter and application mode (no IDE frame is shown here).
package com.intellij.idea

import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.diagnostic.Logger

open class IdeStarter : ModernApplicationStarter() {
  override val isHeadless: Boolean get() = false

  override suspend fun start(args: List<String>) {
    Logger.getInstance(IdeStarter::class.java).info("IDE started with $args")
  }
}

object AppMode {
  private var remoteDevHost = false

  /** Sets the mode from the command line that started the process. */
  @JvmStatic
  fun setFlags(args: List<String>) {
    remoteDevHost = args.firstOrNull() == "remoteDevHost"
  }

  @JvmStatic
  fun isRemoteDevHost(): Boolean = remoteDevHost
}
