package com.jetbrains.thinclient.sshAgentProxy

import java.nio.file.Files
import java.nio.file.Path

/**
 * Finds the folder of the `ssh-agent` program: on the PATH (on Windows the MSYS build of it).
 */
object MsysSshAgentBinariesLocator {
  fun getMsysSshAgentDirectory(): Path {
    val names = listOf("ssh-agent", "ssh-agent.exe")
    // Picks the first PATH entry that holds an executable `ssh-agent` or `ssh-agent.exe`. With no
    // such entry, or with PATH unset, this throws IllegalStateException.
    return System.getenv("PATH").orEmpty().split(java.io.File.pathSeparatorChar).map { Path.of(it) }
      .firstOrNull { dir -> names.any { Files.isExecutable(dir.resolve(it)) } }
      ?: throw IllegalStateException("ssh-agent is not on the PATH")
  }
}
