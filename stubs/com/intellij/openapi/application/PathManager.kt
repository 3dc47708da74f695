// Stand-in for the host platform's paths: home, config and log folders, from system properties
// (`idea.home.path`, `idea.config.path`, `idea.log.path`) or below the working folder.
package com.intellij.openapi.application

import java.nio.file.Path

object PathManager {
  private fun path(property: String, default: () -> Path): Path =
    System.getProperty(property)?.let { Path.of(it) } ?: default()

  @JvmStatic
  fun getHomePath(): String = path("idea.home.path") { Path.of("").toAbsolutePath() }.toString()

  @JvmStatic
  fun getConfigDir(): Path = path("idea.config.path") { Path.of(getHomePath(), "config") }

  @JvmStatic
  fun getLogDir(): Path = path("idea.log.path") { Path.of(getHomePath(), "log") }

  @JvmStatic
  fun getLogPath(): String = getLogDir().toString()
}
