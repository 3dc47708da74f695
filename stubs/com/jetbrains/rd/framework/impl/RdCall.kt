// Stand-in for the rd framework's call: one side sets the handler, the other starts the call and waits for its
// answer; a call that no handler answers fails.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class RdCall<TReq, TRes> {
  @Volatile
  private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null
  @Volatile
  private var suspendHandler: (suspend (Lifetime, TReq) -> TRes)? = null

  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handler = handler
  }

  fun setSuspend(handler: suspend (Lifetime, TReq) -> TRes) {
    suspendHandler = handler
  }

  suspend fun startSuspending(request: TReq): TRes {
    val lifetime = LifetimeDefinition()
    try {
      suspendHandler?.let { return it(lifetime, request) }
      val handler = handler ?: throw IllegalStateException("the call has no handler on the other side")
      return handler(lifetime, request).await()
    }
    finally {
      lifetime.terminate()
    }
  }
}
