package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxGraphicsAdapter
import com.jetbrains.rdserver.lux.util.LuxFlushAwareAlarm
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The LUX connection to the client of [session]: windows bound to it paint for that client, and the items (frames)
 * sent to the client stay in its cache until the client drops them. It lives as long as the session.
 */
class LuxHostConnection(val session: ClientAppSession) {
  val lifetime: Lifetime get() = session.lifetime
  private val itemCache = ConcurrentHashMap<Int, Any>()
  /**
   * Ids start at 1 and are unique only within this connection. Two connections can hand out the
   * same id for different items.
   */
  private val nextItemId = AtomicInteger()

  /**
   * The connection stays in allInstances until the session's lifetime ends. It is then removed and
   * its cache emptied, so an ended session holds no frames.
   */
  init {
    instances.add(this)
    lifetime.onTermination {
      instances.remove(this)
      itemCache.clear()
    }
  }

  fun bindAdapter(lifetime: Lifetime, adapter: LuxComponentAdapter, model: LxPanel): LuxGraphicsAdapter =
    LuxGraphicsAdapter(this, model, adapter.window, LuxFlushAwareAlarm(adapter))

  /** Keeps [item] in the cache; the id names it to the client. */
  fun cacheItem(item: Any): Int = nextItemId.incrementAndGet().also { itemCache[it] = item }

  fun getCachedItem(id: Int): Any? = itemCache[id]

  /**
   * Ids that are not in the cache are ignored.
   */
  fun removeItemsFromCache(items: List<Int>) = items.forEach { itemCache.remove(it) }

  override fun toString(): String = "LuxHostConnection(${session.clientId})"

  companion object {
    /**
     * Copy-on-write, so iterating allInstances while sessions end does not throw. allInstances
     * exposes this live list, not a copy.
     */
    private val instances = CopyOnWriteArrayList<LuxHostConnection>()

    val allInstances: List<LuxHostConnection> get() = instances
  }
}
