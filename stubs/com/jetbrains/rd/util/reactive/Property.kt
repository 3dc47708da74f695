// Stand-in for the rd framework's reactive sources, signals and properties: advisers are called on every
// change until their lifetime ends; a property also calls a new adviser with its current value.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

open class Signal<T> : ISignal<T> {
  private val handlers = java.util.concurrent.CopyOnWriteArrayList<(T) -> Unit>()

  override fun fire(value: T) = handlers.forEach { it(value) }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }
}

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T) { value = newValue }
}

open class Property<T>(initial: T) : IProperty<T> {
  private val signal = Signal<T>()
  override val change: ISource<T> get() = signal

  @Volatile
  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      signal.fire(newValue)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    signal.advise(lifetime, handler)
    handler(value)
  }
}

/** A property that may hold no value yet; its advisers are called once it has one. */
class OptProperty<T : Any>(initial: T? = null) : IPropertyView<T> {
  private val signal = Signal<T>()
  override val change: ISource<T> get() = signal

  @Volatile
  var valueOrNull: T? = initial
    private set

  override val value: T get() = valueOrNull ?: throw IllegalStateException("OptProperty has no value")

  fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    signal.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    signal.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

/** Keeps [target] holding this source's value for as long as [lifetime] lives. */
fun <T> ISource<T>.flowInto(lifetime: Lifetime, target: IProperty<in T>) = advise(lifetime) { target.value = it }
