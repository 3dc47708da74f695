package com.jetbrains.thinclient.cef

import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.util.reactive.IScheduler
import org.cef.handler.CefResourceHandler
import java.util.concurrent.atomic.AtomicLong

/**
 * Makes the handlers that load a browser's resources from the backend, one per request.
 */
internal class FrontendCefResourceHandlerFactory {
  /**
   * Shared by all handlers made by this factory. incrementAndGet gives ids starting at 1, unique
   * even across threads.
   */
  private val requestIds = AtomicLong()

  fun createHandler(browserId: Int, model: RdCefBrowser, frame: RdCefFrame?, callbackScheduler: IScheduler): CefResourceHandler =
    FrontendCefResourceHandler(browserId, model, frame, requestIds.incrementAndGet(), callbackScheduler)
}
