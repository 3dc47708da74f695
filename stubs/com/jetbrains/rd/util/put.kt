// Stand-in for the rd framework's lifetime-bound map entries: the entry is removed when the lifetime ends.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

fun <K, V> MutableMap<K, V>.put(lifetime: Lifetime, key: K, value: V) {
  put(key, value)
  lifetime.onTermination { remove(key, value) }
}
