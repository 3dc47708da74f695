// Stand-in for the host platform's managed cache: a key-value cache that coroutines read and write.
package com.intellij.util.io.cache

import kotlinx.coroutines.flow.Flow

interface ManagedCache<K, V> {
  suspend fun entries(): Flow<Pair<K, V>>
  suspend fun put(key: K, value: V)
  suspend fun get(key: K): V?
  suspend fun remove(key: K)
}
