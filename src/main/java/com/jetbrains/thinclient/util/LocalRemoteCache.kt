/*
 * Keeps a typed local cache paired with a byte-keyed remote cache, turning keys and values into
 * bytes with the given DataExternalizers. Writes and removals go to the local cache first, then to
 * the remote one. Reads try the local cache and otherwise decode the remote bytes. A coroutine
 * started at construction copies remote entries into the local cache, while entries() lists only
 * local contents.
 */
package com.jetbrains.thinclient.util

import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.cache.ManagedCache
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class LocalRemoteCache<K, V>(
  private val localCache: ManagedCache<K, V>,
  private val remoteCache: ManagedCache<ByteArray, ByteArray>,
  private val keySerializer: DataExternalizer<K>,
  private val valueSerializer: DataExternalizer<V>,
  coroutineScope: CoroutineScope,
) : ManagedCache<K, V> {
  init {
    // Each pair the remote flow emits is decoded and put locally, filling the local cache in the
    // background within the given scope.
    coroutineScope.launch {
      remoteCache.entries().collect { (keyBytes, valueBytes) ->
        localCache.put(keyFromBytes(keyBytes), valueFromBytes(valueBytes))
      }
    }
  }

  override suspend fun entries(): Flow<Pair<K, V>> = localCache.entries()

  override suspend fun put(key: K, value: V) {
    localCache.put(key, value)
    remoteCache.put(keyToBytes(key), valueToBytes(value))
  }

  /**
   * A remote hit is decoded but not stored locally, so later misses decode again.
   */
  override suspend fun get(key: K): V? =
    localCache.get(key)
      ?: remoteCache.get(keyToBytes(key))?.let { bytes -> valueFromBytes(bytes) }

  override suspend fun remove(key: K) {
    localCache.remove(key)
    remoteCache.remove(keyToBytes(key))
  }

  private fun keyToBytes(key: K): ByteArray = getBytes(key, keySerializer)

  private fun keyFromBytes(bytes: ByteArray): K {
    val dataInput = DataInputStream(ByteArrayInputStream(bytes))
    return keySerializer.read(dataInput)
  }

  private fun valueFromBytes(bytes: ByteArray): V {
    val dataInput = DataInputStream(ByteArrayInputStream(bytes))
    return valueSerializer.read( dataInput )
  }

  private fun valueToBytes(value: V): ByteArray = getBytes(value, valueSerializer)

  /**
   * Bytes written here must be read back with the same serializer by keyFromBytes or
   * valueFromBytes.
   */
  private fun <T : Any?> getBytes(data: T, serializer: DataExternalizer<T>): ByteArray {
    val output = ByteArrayOutputStream()
    val dataOutputStream = DataOutputStream(output)
    serializer.save(dataOutputStream, data)
    return output.toByteArray()
  }
}
