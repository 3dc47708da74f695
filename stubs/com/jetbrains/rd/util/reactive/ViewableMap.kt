// Stand-in for the rd framework's viewable map: a mutable map whose viewers get a lifetime per entry, which ends
// when the entry is removed or replaced (or the viewer's own lifetime ends).
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.ConcurrentHashMap

interface IViewableMap<K : Any, V : Any> : Map<K, V> {
  fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit)

  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) = view(lifetime) { lt, entry -> handler(lt, entry.key, entry.value) }

  /** The handler hears each entry added, and removed, while [lifetime] lives. */
  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) = view(lifetime) { entryLifetime, key, value ->
    handler(AddRemove.Add, key, value)
    entryLifetime.onTermination { if (lifetime.isAlive) handler(AddRemove.Remove, key, value) }
  }
}

class ViewableMap<K : Any, V : Any> private constructor(private val storage: MutableMap<K, V>) : IViewableMap<K, V>, MutableMap<K, V> by storage {
  constructor() : this(ConcurrentHashMap<K, V>())

  private val added = Signal<Map.Entry<K, V>>()
  private val entryLifetimes = ConcurrentHashMap<Pair<K, V>, MutableList<LifetimeDefinition>>()

  override fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit) {
    if (!lifetime.isAlive) return
    val show = { entry: Map.Entry<K, V> ->
      val nested = lifetime.createNested()
      entryLifetimes.computeIfAbsent(entry.key to entry.value) { java.util.concurrent.CopyOnWriteArrayList() }.add(nested)
      handler(nested, entry)
    }
    added.advise(lifetime, show)
    storage.entries.toList().forEach(show)
  }

  override fun put(key: K, value: V): V? {
    val old = storage.put(key, value)
    if (old == value) return old
    if (old != null) ended(key, old)
    added.fire(java.util.AbstractMap.SimpleImmutableEntry(key, value))
    return old
  }

  override fun remove(key: K): V? = storage.remove(key)?.also { ended(key, it) }

  override fun putAll(from: Map<out K, V>) = from.forEach { (k, v) -> put(k, v) }

  override fun clear() = storage.keys.toList().forEach { remove(it) }

  private fun ended(key: K, value: V) = entryLifetimes.remove(key to value)?.forEach { it.terminate() }
}

/** Keeps [target] holding this map's entries, each transformed, for as long as [lifetime] lives. */
fun <K : Any, V : Any, R : Any> IViewableMap<K, V>.flowInto(lifetime: Lifetime, target: MutableMap<K, R>, transform: (V) -> R) =
  view(lifetime) { entryLifetime, key, value ->
    val mapped = transform(value)
    target[key] = mapped
    entryLifetime.onTermination { if (target[key] == mapped) target.remove(key) }
  }
