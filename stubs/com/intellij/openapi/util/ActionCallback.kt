// Stand-in for the host platform's callback of a UI operation that may finish later.
package com.intellij.openapi.util

import java.util.concurrent.CompletableFuture

class ActionCallback private constructor(private val done: CompletableFuture<Unit>) {
  constructor() : this(CompletableFuture())

  val isDone: Boolean get() = done.isDone

  fun setDone(): ActionCallback = also { done.complete(Unit) }

  fun doWhenDone(runnable: Runnable): ActionCallback = also { done.thenRun(runnable) }

  companion object {
    @JvmField
    val DONE: ActionCallback = ActionCallback().setDone()
  }
}
