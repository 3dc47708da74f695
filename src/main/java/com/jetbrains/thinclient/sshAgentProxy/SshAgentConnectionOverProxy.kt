package com.jetbrains.thinclient.sshAgentProxy

import com.jcraft.jsch.agentproxy.AgentProxy
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection

/**
 * Answers the backend's agent requests with an agent reached through [proxy].
 */
class SshAgentConnectionOverProxy(private val proxy: AgentProxy) : SshAgentConnection {
  /**
   * Key blobs come in the order the agent lists them; the request's own fields are not used.
   */
  override fun requestIdentities(request: RequestIdentitiesArg): List<ByteArray?> = proxy.identities.map { it.blob }

  /**
   * A null signature becomes a failure result instead of an exception.
   */
  override fun sign(request: SignRequestArg): SignRequestResult =
    proxy.sign(request.keyBlob, request.data)?.let { SuccessSignRequestResult(it) } ?: FailureSignRequestResult()
}
