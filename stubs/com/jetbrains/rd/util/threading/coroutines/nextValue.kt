// Stand-in for the rd framework's coroutine helpers of lifetimes and reactive sources.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.ISource
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The first value of this source (the current one included) that [condition] accepts. */
suspend fun <T> ISource<T>.nextValue(condition: (T) -> Boolean = { true }): T {
  val result = CompletableDeferred<T>()
  val lifetime = LifetimeDefinition()
  try {
    advise(lifetime) { if (condition(it)) result.complete(it) }
    return result.await()
  }
  finally {
    lifetime.terminate()
  }
}

/** A coroutine in this lifetime's scope: cancelled when the lifetime ends. */
fun Lifetime.launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
  coroutineScope.launch(context, block = block)
