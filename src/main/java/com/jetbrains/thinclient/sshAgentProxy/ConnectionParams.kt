package com.jetbrains.thinclient.sshAgentProxy

import java.nio.file.Files
import java.nio.file.Path

enum class ForwardingType { LocalAgent, SpecifiedKey }

enum class ProvideAccessType { AllowForSession, AllowForThisRequest }

/**
 * How the agent is reached: the local agent, or a key file ([filePath], else the key found in `~/.ssh`).
 */
data class ConnectionParams(val forwardingType: ForwardingType = ForwardingType.LocalAgent, val filePath: String? = null) {
  /**
   * Tries id_ed25519, id_ecdsa and id_rsa, in that order, under the user's `.ssh` folder. The
   * first that exists wins, and null means none does.
   */
  val autodetectedKeyPath: String?
    get() = listOf("id_ed25519", "id_ecdsa", "id_rsa").map { Path.of(System.getProperty("user.home"), ".ssh", it) }
      .firstOrNull { Files.exists(it) }?.toString()

  /**
   * A blank [filePath] counts as absent. With no key found, this throws IllegalStateException.
   */
  val resolvedKeyPath: String
    get() = filePath?.takeIf { it.isNotBlank() } ?: autodetectedKeyPath ?: throw IllegalStateException("no SSH key")
}
