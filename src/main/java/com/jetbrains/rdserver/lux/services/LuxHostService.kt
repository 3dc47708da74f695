package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps the host windows that are shown to clients through LUX under their ids, and binds them to the controller's
 * connection.
 */
class LuxHostService {
  private val adapters = ConcurrentHashMap<Int, LuxComponentAdapter>()
  private val nextId = AtomicInteger()

  /**
   * Ids start at 1 and are never reused. The entry goes when lifetime ends, and getAdapter returns
   * null for that id from then on.
   */
  fun register(lifetime: Lifetime, adapter: LuxComponentAdapter): Int {
    val id = nextId.incrementAndGet()
    adapters[id] = adapter
    lifetime.onTermination { adapters.remove(id) }
    return id
  }

  fun getAdapter(id: Int): LuxComponentAdapter? = adapters[id]

  /** Binds [adapter] to the connection of the controller, when there is one. */
  fun bindIfPossible(adapter: LuxComponentAdapter) {
    // With no controller session, or no connection service in it, nothing is bound and no error is
    // raised.
    val session = ApplicationManager.getApplication().getControllerSessionOrNull() ?: return
    val connection = session.getService(LuxHostConnection::class.java) ?: return
    // A connection whose session has already ended is not bound.
    if (connection.lifetime.isAlive) adapter.bindTo(connection)
  }

  /** Drops the items the clients no longer hold from the cache of every connection. */
  fun removeItemsFromCache(items: List<Int>) {
    // Runs in the eternal scope, so the caller does not wait. The items may still be cached when
    // this returns.
    Lifetime.Eternal.coroutineScope.launch { LuxHostServiceRemoveItemsFromCacheClosure(items)(this) }
  }

  companion object {
    @JvmStatic
    fun getInstance(): LuxHostService = ApplicationManager.getApplication().getService(LuxHostService::class.java)!!
  }
}
