// Stand-in for the host platform's presentation of an action: text, enabled and visible state, client properties.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

class Presentation(var text: String? = null) {
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) {
      isEnabled = value
      isVisible = value
    }
  private val clientProperties = ConcurrentHashMap<Key<*>, Any>()

  fun <T : Any> getClientProperty(key: Key<T>): T? {
    @Suppress("UNCHECKED_CAST")
    return clientProperties[key] as T?
  }

  fun <T : Any> putClientProperty(key: Key<T>, value: T?) {
    if (value == null) clientProperties.remove(key) else clientProperties[key] = value
  }

  fun clone(): Presentation = Presentation(text).also {
    it.isEnabled = isEnabled
    it.isVisible = isVisible
    it.clientProperties.putAll(clientProperties)
  }
}
