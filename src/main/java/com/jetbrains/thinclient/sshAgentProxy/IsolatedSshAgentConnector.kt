package com.jetbrains.thinclient.sshAgentProxy

import com.jcraft.jsch.agentproxy.Buffer
import com.jcraft.jsch.agentproxy.Connector
import com.jcraft.jsch.agentproxy.connector.SSHAgentConnector
import com.jcraft.jsch.agentproxy.usocket.JNAUSocketFactory
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/**
 * A private SSH agent of this client, holding only the keys given to it: `ssh-agent` from [agentDirectory], on a
 * socket of its own; `ssh-add` asks for passphrases through [askPass].
 */
class IsolatedSshAgentConnector private constructor(
  private val askPass: Map<String, String>,
  private val agentDirectory: () -> File,
) : Connector {
  /**
   * The temporary directory is created once, on first use, and every agent start reuses its socket
   * path.
   */
  private val socketDir: Path by lazy { Files.createTempDirectory("ssh-agent") }
  private val agentSocket: Path get() = socketDir.resolve("agent.sock")
  private var agent: Process? = null

  override fun getName(): String = "isolated-ssh-agent"

  override fun isAvailable(): Boolean = true

  override fun query(buffer: Buffer) {
    ensureStarted()
    SSHAgentConnector(JNAUSocketFactory(), agentSocket.toString()).query(buffer)
  }

  /**
   * Synchronized so concurrent queries start only one agent. A dead agent is replaced by a new one
   * on the same socket path.
   */
  @Synchronized
  private fun ensureStarted() {
    if (agent?.isAlive == true) return
    // `-D` keeps the agent in the foreground, so this Process tracks it; `-a` binds it to the
    // private socket.
    agent = ProcessBuilder(File(agentDirectory(), "ssh-agent").path, "-D", "-a", agentSocket.toString()).start()
    // Waits up to 50 × 100 ms = 5 s for the socket to appear, then goes on even if it has not.
    repeat(50) { if (!Files.exists(agentSocket)) Thread.sleep(100) }
  }

  private fun sshAdd(vararg args: String) {
    ensureStarted()
    val process = ProcessBuilder(listOf(File(agentDirectory(), "ssh-add").path) + args).also {
      it.environment()["SSH_AUTH_SOCK"] = agentSocket.toString()
      it.environment().putAll(askPass)
    }.redirectErrorStream(true).start()
    // All output is read before waiting, so a full pipe cannot stall the process. A nonzero exit
    // fails with that output as the message.
    val output = process.inputStream.readAllBytes().decodeToString()
    check(process.waitFor() == 0) { output }
  }

  /**
   * `-D` removes every identity from the agent.
   */
  fun clearKeys() = sshAdd("-D")

  fun addSshKey(key: File) = sshAdd(key.path)

  companion object {
    /** The environment that has `ssh-add` ask for passphrases with the program named by `SSH_ASKPASS`, if any. */
    fun createIdeaAskPassSupport(): Map<String, String> =
      System.getenv("SSH_ASKPASS")?.let { mapOf("SSH_ASKPASS" to it, "SSH_ASKPASS_REQUIRE" to "force") }.orEmpty()

    fun createConnector(askPass: Map<String, String>, agentDirectory: () -> File): IsolatedSshAgentConnector =
      IsolatedSshAgentConnector(askPass, agentDirectory)

    /** The flow markers of the agent code: null on the normal path. */
    fun flowMarkers(): Any? = null
  }
}
