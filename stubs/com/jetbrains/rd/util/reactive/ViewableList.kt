// Stand-in for the rd framework's viewable list: a mutable list whose advisers are told of every
// element added and removed (and of the current elements when they advise).
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

enum class AddRemove { Add, Remove }

interface IViewableList<T> : List<T> {
  data class Event<T>(val kind: AddRemove, val index: Int, val value: T)

  fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit)
}

/**
 * In this stub set, removeAll and retainAll go straight to storage and tell advisers nothing,
 * unlike rd's list, which fires update and remove events.
 */
class ViewableList<T> private constructor(private val storage: MutableList<T>) : IViewableList<T>, MutableList<T> by storage {
  constructor() : this(java.util.concurrent.CopyOnWriteArrayList<T>())

  private val changes = Signal<IViewableList.Event<T>>()

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    changes.advise(lifetime, handler)
    storage.forEachIndexed { index, value -> handler(IViewableList.Event(AddRemove.Add, index, value)) }
  }

  override fun add(element: T): Boolean {
    storage.add(element)
    changes.fire(IViewableList.Event(AddRemove.Add, storage.size - 1, element))
    return true
  }

  override fun add(index: Int, element: T) {
    storage.add(index, element)
    changes.fire(IViewableList.Event(AddRemove.Add, index, element))
  }

  override fun addAll(elements: Collection<T>): Boolean {
    elements.forEach { add(it) }
    return elements.isNotEmpty()
  }

  override fun removeAt(index: Int): T {
    val value = storage.removeAt(index)
    changes.fire(IViewableList.Event(AddRemove.Remove, index, value))
    return value
  }

  override fun remove(element: T): Boolean {
    val index = storage.indexOf(element)
    if (index < 0) return false
    removeAt(index)
    return true
  }

  override fun clear() {
    while (storage.isNotEmpty()) removeAt(storage.size - 1)
  }
}
