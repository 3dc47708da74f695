// Stand-in for the rd framework's reaction to a boolean property turning false.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

/** Calls [action] each time the value is false, with a lifetime that ends when it changes (or [lifetime] ends). */
fun IPropertyView<Boolean>.whenFalse(lifetime: Lifetime, action: (Lifetime) -> Unit) =
  map { if (it) null else false }.viewNotNull(lifetime) { falseLifetime, _ -> action(falseLifetime) }
