// Stand-in for the rd framework's one-shot advice and unit-signal firing.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

/** Calls [handler] with the first value only. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val once = lifetime.createNested()
  advise(once) { value ->
    if (once.isAlive) {
      once.terminate()
      handler(value)
    }
  }
}

fun ISignal<Unit>.fire() = fire(Unit)
