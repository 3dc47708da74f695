package com.jetbrains.thinclient.cef

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.RdCefHeader
import com.jetbrains.rd.ide.model.RdCefRequest
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import org.cef.network.CefRequest

/** The request as the protocol carries it to the backend. */
internal fun CefRequest.toModel(): RdCefRequest {
  // getHeaderMap fills a map, so each header name yields exactly one RdCefHeader.
  val headers = HashMap<String, String>()
  getHeaderMap(headers)
  return RdCefRequest(url, method, headers.map { (name, value) -> RdCefHeader(name, value) })
}

/** Starts [call] with [request] and hands its result to [handler] on [scheduler]. */
internal fun <TReq, TRes> startAndAdviseOn(
  call: RdCall<TReq, TRes>, lifetime: Lifetime, scheduler: IScheduler, request: TReq, handler: (RdTaskResult<TRes>) -> Unit,
) {
  // The handler always runs through scheduler.queue, for cancelled and faulted results too, never
  // directly on the completing thread.
  call.start(lifetime, request).result.thenAccept { result -> scheduler.queue { handler(result) } }
}
