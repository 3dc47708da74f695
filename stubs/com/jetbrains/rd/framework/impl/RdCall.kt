// Stand-in for the rd framework's remote call: one side sets the handler, the other starts calls that it answers.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.future.await

class RdCall<TReq, TRes> {
  @Volatile
  private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null
  @Volatile
  private var handlerScheduler: IScheduler? = null

  fun set(cancellationScheduler: IScheduler? = null, handlerScheduler: IScheduler? = null, handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handlerScheduler = handlerScheduler
    this.handler = handler
  }

  fun start(lifetime: Lifetime, request: TReq): RdTask<TRes> {
    val answer = RdTask<TRes>()
    lifetime.onTermination { answer.result.complete(RdTaskResult.Cancelled()) }
    val run: () -> Unit = {
      val handler = handler
      if (handler == null) answer.result.complete(RdTaskResult.Fault(IllegalStateException("no handler for the call")))
      else try {
        handler(lifetime, request).result.whenComplete { result, error ->
          answer.result.complete(error?.let { RdTaskResult.Fault(it) } ?: result)
        }
        Unit
      }
      catch (e: Throwable) {
        answer.result.complete(RdTaskResult.Fault(e))
      }
    }
    handlerScheduler?.queue(run) ?: run()
    return answer
  }

  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes =
    when (val result = start(lifetime, request).result.await()) {
      is RdTaskResult.Success -> result.value
      is RdTaskResult.Cancelled -> throw CancellationException("the call was cancelled")
      is RdTaskResult.Fault -> throw result.error
    }
}
