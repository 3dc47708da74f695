package com.jetbrains.thinclient.util.managedCache

/**
 * A map that drops its least recently used entry past [capacity] entries.
 */
internal class LRUCache<K, V>(private val capacity: Int = 1024) : LinkedHashMap<K, V>(16, 0.75f, true) {
  /**
   * Called after each insert. With access order on, the eldest entry is the least recently read or
   * written one, so at most capacity entries remain.
   */
  override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > capacity
}
