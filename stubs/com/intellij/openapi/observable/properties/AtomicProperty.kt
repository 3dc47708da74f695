// Stand-in for the host platform's observable property: a value whose listeners run after each change.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

class AtomicProperty<T>(initial: T) {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()
  @Volatile
  private var value: T = initial

  fun get(): T = value

  fun set(newValue: T) {
    value = newValue
    listeners.forEach { it(newValue) }
  }

  fun afterChange(listener: (T) -> Unit) {
    listeners.add(listener)
  }
}
