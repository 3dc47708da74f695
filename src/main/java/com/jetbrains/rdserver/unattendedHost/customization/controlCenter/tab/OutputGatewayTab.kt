package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.tab

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.rd.util.launchBackground
import com.jetbrains.ide.model.uiautomation.BeTextControlWithLanguage
import com.jetbrains.rd.util.lifetime.Lifetime
import java.nio.file.Files

/** The control-center tab that shows the host's log output. */
class OutputGatewayTab {
  fun getLogs(): String {
    val log = PathManager.getLogDir().resolve("idea.log")
    // A missing log file gives an empty string, not an exception. The whole file is read on every
    // call.
    return if (Files.exists(log)) Files.readString(log) else ""
  }

  /** A text control kept up to date with the logs while [lifetime] lives. */
  fun getControl(lifetime: Lifetime): BeTextControlWithLanguage {
    val textControl = BeTextControlWithLanguage()
    // The refresh loop runs in the background and ends with lifetime.
    lifetime.launchBackground(OutputGatewayTabGetControlClosure(this, lifetime, textControl))
    return textControl
  }
}
