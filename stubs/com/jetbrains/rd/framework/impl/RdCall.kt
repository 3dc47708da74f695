// Stand-in for the rd framework's remote call: one side sets the handler, the other side starts calls to it.
package com.jetbrains.rd.framework.impl

class RdCall<TReq, TRes> {
  @Volatile
  private var handler: (suspend (TReq) -> TRes)? = null

  fun set(handler: suspend (TReq) -> TRes) {
    this.handler = handler
  }

  suspend fun startSuspending(request: TReq): TRes =
    (handler ?: throw IllegalStateException("no handler is set for this call")).invoke(request)
}
