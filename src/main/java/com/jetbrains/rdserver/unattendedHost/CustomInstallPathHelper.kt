package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Files
import java.nio.file.Path

/** Checks that the IDE home the host runs from is an existing folder. */
internal object CustomInstallPathHelper {
  /**
   * A missing home, or one that is not a folder, is only logged as a warning and start-up goes on.
   */
  fun checkPath() {
    val home = Path.of(PathManager.getHomePath())
    if (!Files.isDirectory(home)) Logger.getInstance(CustomInstallPathHelper::class.java).warn("IDE home $home is not a folder")
  }
}
