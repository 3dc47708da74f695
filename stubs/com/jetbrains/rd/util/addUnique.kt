// Stand-in for the rd framework's lifetime-bound collection helper: the value stays in the list while the lifetime lives.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> MutableList<T>.addUnique(lifetime: Lifetime, value: T) {
  require(value !in this) { "Value is already in the list: $value" }
  add(value)
  lifetime.onTermination { remove(value) }
}

/** Puts [value] under [key] for as long as [lifetime] lives; the key must be new. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(key !in this) { "Key is already in the map: $key" }
  put(key, value)
  lifetime.onTermination { remove(key) }
}
