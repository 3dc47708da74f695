// Stand-in for the rd framework's statics: per-type stacks of process-wide instances (the last pushed wins).
package com.jetbrains.rd.util

import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

class Statics<T : Any> private constructor() {
  private val stack = CopyOnWriteArrayList<T>()

  fun get(): T? = stack.lastOrNull()

  fun push(value: T): Closeable {
    stack.add(value)
    return Closeable { stack.remove(value) }
  }

  companion object {
    private val all = ConcurrentHashMap<KClass<*>, Statics<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> of(type: KClass<T>): Statics<T> = all.computeIfAbsent(type) { Statics<T>() } as Statics<T>
  }
}
