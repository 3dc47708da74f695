// Stand-in for the host platform's action callback: done or rejected once, telling its waiters.
package com.intellij.openapi.util

import java.util.concurrent.CompletableFuture

class ActionCallback {
  private val result = CompletableFuture<Boolean>()

  val isDone: Boolean get() = result.getNow(false) == true
  val isRejected: Boolean get() = result.getNow(true) == false

  fun setDone(): ActionCallback = apply { result.complete(true) }

  fun setRejected(): ActionCallback = apply { result.complete(false) }

  fun doWhenDone(action: Runnable): ActionCallback = apply { result.thenAccept { if (it) action.run() } }

  companion object {
    @JvmField
    val DONE = ActionCallback().apply { setDone() }

    @JvmField
    val REJECTED = ActionCallback().apply { setRejected() }
  }
}
