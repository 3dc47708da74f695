// Stand-in for the host platform's persisted state objects: named properties with defaults.
package com.intellij.openapi.components

import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseState {
  private val properties = ArrayList<StoredProperty<Any>>()

  @Suppress("FunctionName")
  fun __getProperties(): List<StoredProperty<Any>> = properties

  @Suppress("UNCHECKED_CAST")
  protected fun <T : Any> property(default: T): PropertyDelegateProvider<BaseState, StoredProperty<T>> =
    PropertyDelegateProvider { _, property -> StoredProperty(property.name, default).also { properties.add(it as StoredProperty<Any>) } }
}

class StoredProperty<T : Any>(val name: String, private val default: T) : ReadWriteProperty<BaseState, T> {
  private var value: T = default

  override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

  override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
    this.value = value
  }

  /** Whether the value is the default one; a nested state counts as default when all its properties are. */
  fun isEqualToDefault(): Boolean = value == default && (value as? BaseState)?.__getProperties()?.all { it.isEqualToDefault() } != false
}
