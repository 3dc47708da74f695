// Stand-in for the rd framework's lifetime-bound collection helper: the value stays in the list while the lifetime lives.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> MutableList<T>.addUnique(lifetime: Lifetime, value: T) {
  require(value !in this) { "Value is already in the list: $value" }
  add(value)
  lifetime.onTermination { remove(value) }
}
