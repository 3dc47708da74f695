// Stand-in for the rd framework's advising helpers of reactive sources.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.Maybe
import com.jetbrains.rd.util.lifetime.Lifetime

/** Calls [handler] with the previous value (none at first) and the new one, on every value. */
fun <T> ISource<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: Maybe<T>, cur: T) -> Unit) {
  var prev: Maybe<T> = Maybe.None
  advise(lifetime) { cur ->
    handler(prev, cur)
    prev = Maybe.Just(cur)
  }
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) = advise(lifetime) { if (it != null) handler(it) }
