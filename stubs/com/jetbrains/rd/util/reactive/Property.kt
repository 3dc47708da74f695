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

/** A view of this property through [f]: its value and changes are this property's, mapped. */
fun <T, R> IPropertyView<T>.map(f: (T) -> R): IPropertyView<R> {
  val source = this
  return object : IPropertyView<R> {
    override val value: R get() = f(source.value)
    override val change: ISource<R> = object : ISource<R> {
      override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = source.change.advise(lifetime) { handler(f(it)) }
    }

    override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = source.advise(lifetime) { handler(f(it)) }
  }
}
/** The value, or [default] while there is none. */
fun <T : Any> OptProperty<T>.valueOrDefault(default: T): T = valueOrNull ?: default

/** Calls [handler] with each non-null value and a lifetime that ends when the value changes (or [lifetime] ends). */
fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  var current: com.jetbrains.rd.util.lifetime.LifetimeDefinition? = null
  advise(lifetime) { value ->
    current?.terminate()
    current = value?.let { lifetime.createNested().also { nested -> handler(nested, it) } }
  }
}
/** Keeps [target] holding this source's value for as long as [lifetime] lives. */
fun <T> ISource<T>.flowInto(lifetime: Lifetime, target: IProperty<in T>) = advise(lifetime) { target.value = it }
