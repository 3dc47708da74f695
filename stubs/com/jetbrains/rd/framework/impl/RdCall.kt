// Stand-in for the rd framework's remote call: one side sets the handler, the other starts calls that it answers;
// a call that no handler answers fails.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RdCall<TReq, TRes> {
  @Volatile
  private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null
  @Volatile
  private var suspendHandler: (suspend (Lifetime, TReq) -> TRes)? = null
  @Volatile
  private var handlerScheduler: IScheduler? = null

  fun set(cancellationScheduler: IScheduler? = null, handlerScheduler: IScheduler? = null, handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handlerScheduler = handlerScheduler
    this.handler = handler
  }

  fun setSuspend(handler: suspend (Lifetime, TReq) -> TRes) {
    suspendHandler = handler
  }

  fun set(handler: suspend (TReq) -> TRes) {
    suspendHandler = { _, request -> handler(request) }
  }

  /**
   * Runs the handler set on this same object, in-process; the rd framework sends the request over
   * the protocol to the other side.
   */
  fun start(lifetime: Lifetime, request: TReq): RdTask<TRes> {
    val answer = RdTask<TRes>()
    lifetime.onTermination { answer.result.complete(RdTaskResult.Cancelled()) }
    val run: () -> Unit = {
      val handler = handler
      val suspendHandler = suspendHandler
      if (handler == null && suspendHandler != null) @OptIn(DelicateCoroutinesApi::class) GlobalScope.launch(Dispatchers.Unconfined) {
        try {
          answer.set(suspendHandler(lifetime, request))
        }
        catch (e: Throwable) {
          answer.setError(e)
        }
      }
      else if (handler == null) answer.setError(IllegalStateException("the call has no handler on the other side"))
      else try {
        handler(lifetime, request).result.whenComplete { result, error ->
          answer.result.complete(error?.let { RdTaskResult.Fault(it) } ?: result)
        }
        Unit
      }
      catch (e: Throwable) {
        answer.setError(e)
      }
    }
    handlerScheduler?.queue(run) ?: run()
    return answer
  }

  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes {
    suspendHandler?.let { return it(lifetime, request) }
    return start(lifetime, request).await()
  }

  suspend fun startSuspending(request: TReq): TRes {
    val lifetime = LifetimeDefinition()
    try {
      return startSuspending(lifetime, request)
    }
    finally {
      lifetime.terminate()
    }
  }
}
