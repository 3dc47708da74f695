/*
 * Server-side twin of the client wrapper: a one-argument suspend lambda that hands back the
 * Protocol it holds as the IProtocol result. invoke copies itself through create onto the given
 * continuation and runs invokeSuspend once with a successful Unit result. Outside mode 0, as
 * reported by RdTransportFactory, a non-zero label throws and a failed result is rethrown before
 * the protocol is returned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class ServerProtocolLambda(
  @JvmField val protocol: Protocol,
  completion: Continuation<Any?>?,
) : SuspendLambda(1, completion), (Continuation<IProtocol>) -> Any? {
  @JvmField
  var label: Int = 0

  override operator fun invoke(p1: Continuation<IProtocol>): Any? {
    // The copy from create has label 0, so the state check in invokeSuspend passes on this path.
    return (create(p1) as ServerProtocolLambda).invokeSuspend(Result.success(Unit))
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    val mode = RdTransportFactory.mode()
    // With mode 0 the protocol is returned without checking the state or the result
    if (mode != 0) {
      if (this.label != 0) {
        throw IllegalStateException(errorMessage)
      }

      // Only the failure case matters here; the success value is ignored.
      result.getOrThrow()
    }

    return this.protocol
  }

  override fun create(completion: Continuation<*>): Continuation<Unit> {
    @Suppress("UNCHECKED_CAST")
    return ServerProtocolLambda(protocol, completion as Continuation<Any?>) as Continuation<Unit>
  }

  companion object {
    private val errorMessage: String

    init {
      // Each character is XOR-ed with the key mixed with a value chosen by its position
      val chars = "".toCharArray()
      for (i in chars.indices) {
        val mix = when (i % 7) {
          0 -> 54
          1 -> 24
          2 -> 119
          3 -> 50
          4 -> 45
          5 -> 40
          else -> 124
        }
        chars[i] = (chars[i].code xor (36 xor mix)).toChar()
      }
      errorMessage = String(chars).intern()
    }
  }
}
