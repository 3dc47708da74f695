package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshAgentProxyModel
import com.jetbrains.codeWithMe.model.sshAgentProxyModel
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Forwards the SSH agent of a controller client to the backend (a per-client service): while the client has
 * forwarding enabled, programs of the backend reach its agent through an [SshAgentForwarder].
 */
class BackendSshAgentForwardingHost(private val session: ClientAppSession) {
  /**
   * Each toggle gets a fresh lifetime. next() ends the previous one, and that closes its
   * forwarder.
   */
  private val forwarderLifetimes = SequentialLifetimes(session.lifetime)

  @Volatile
  var forwarder: SshAgentForwarder? = null
    private set

  init {
    val model = session.protocol.sshAgentProxyModel
    model.enabled.advise(session.lifetime) { enabled ->
      val lifetime = forwarderLifetimes.next()
      // The previous key is offered again. The forwarder reuses it only if nothing exists under
      // it.
      val previousKey = forwarder?.ipcKey
      // Stays null until the new forwarder has started, so a closed one is never exposed.
      forwarder = null
      if (enabled) lifetime.coroutineScope.launch {
        try {
          // Set only after start() returns, once the agent is open. If starting fails, it stays
          // null and the error is logged.
          forwarder = SshAgentForwarder(lifetime, ModelConnection(model), previousKey).also { it.start() }
        }
        catch (e: Throwable) {
          logger<BackendSshAgentForwardingHost>().error("SSH agent forwarding of ${session.clientId} did not start", e)
        }
      }
    }
  }

  /** The client's agent, asked through the protocol. */
  private class ModelConnection(private val model: SshAgentProxyModel) : SshAgentConnection {
    /**
     * runBlocking blocks the forwarding thread until the client answers.
     */
    override fun requestIdentities(request: RequestIdentitiesArg): List<ByteArray?>? =
      runBlocking { model.requestIdentities.startSuspending(request) }

    override fun sign(request: SignRequestArg): SignRequestResult = runBlocking { model.signRequest.startSuspending(request) }
  }
}
