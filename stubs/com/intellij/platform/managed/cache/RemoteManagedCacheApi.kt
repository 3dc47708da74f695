// Stand-in for the host platform's remote managed caches: caches on the backend, here kept in this process.
package com.intellij.platform.managed.cache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

data class CacheId(val name: String, val projectId: String)

class RemoteManagedCacheBuildParams(val serDeVersion: Int)

class RemoteManagedCacheApi private constructor() {
  private val caches = ConcurrentHashMap<CacheId, Pair<Int, ConcurrentHashMap<ByteBuffer, ByteArray>>>()

  /** Creates the cache, or empties it when it was made for another serialization version; gives its entries. */
  suspend fun createCacheAndProvideEntries(id: CacheId, params: RemoteManagedCacheBuildParams): Flow<Pair<ByteArray, ByteArray>> {
    val cache = caches.compute(id) { _, old -> old?.takeIf { it.first == params.serDeVersion } ?: (params.serDeVersion to ConcurrentHashMap()) }!!
    return cache.second.entries.map { it.key.array() to it.value }.asFlow()
  }

  suspend fun put(id: CacheId, key: ByteArray, value: ByteArray?) {
    val entries = caches[id]?.second ?: return
    if (value == null) entries.remove(ByteBuffer.wrap(key)) else entries[ByteBuffer.wrap(key)] = value
  }

  suspend fun get(id: CacheId, key: ByteArray): ByteArray? = caches[id]?.second?.get(ByteBuffer.wrap(key))

  companion object {
    private val instance = RemoteManagedCacheApi()

    @JvmStatic
    fun getInstance(): RemoteManagedCacheApi = instance
  }
}
