package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property

/** The process on the backend that asks the forwarded agent. */
class SshRequesterProcessInfo(val pid: Long, val commandLine: String)

class RequestIdentitiesArg(val requesterProcess: SshRequesterProcessInfo)

/**
 * flags is unsigned, as the SSH agent protocol carries sign-request flags as a 32-bit value.
 */
class SignRequestArg(val keyBlob: ByteArray, val data: ByteArray, val flags: UInt, val requesterProcess: SshRequesterProcessInfo)

/** A signature made by the client's agent; null when it made none. */
open class SignRequestResult(open val signature: ByteArray?)

/**
 * Here the signature is non-null, which narrows the nullable base property.
 */
class SuccessSignRequestResult(override val signature: ByteArray) : SignRequestResult(signature)

/**
 * Carries a null signature, which marks the failure.
 */
class FailureSignRequestResult : SignRequestResult(null)

/**
 * SSH agent forwarding: the backend asks the client's agent for its identities and signatures.
 */
class SshAgentProxyModel {
  /**
   * Forwarding starts off.
   */
  val enabled = Property(false)
  /**
   * Both the list and its entries may be null.
   */
  val requestIdentities = RdCall<RequestIdentitiesArg, List<ByteArray?>?>()
  val signRequest = RdCall<SignRequestArg, SignRequestResult>()
}

val IProtocol.sshAgentProxyModel: SshAgentProxyModel
  get() = getOrCreateExtension(SshAgentProxyModel::class) { SshAgentProxyModel() }
