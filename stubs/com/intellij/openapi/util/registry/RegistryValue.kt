// Stand-in for the host platform's registry value: one key of the registry, read as it is asked for.
package com.intellij.openapi.util.registry

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.Color
import java.util.concurrent.CopyOnWriteArrayList

class RegistryValue internal constructor(val key: String) {
  internal val listeners = CopyOnWriteArrayList<RegistryValueListener>()

  /**
   * Unlike the platform, this stub has no setter to fire listeners.
   */
  fun addListener(listener: RegistryValueListener, parent: Disposable) {
    listeners.add(listener)
    Disposer.register(parent) { listeners.remove(listener) }
  }

  fun asString(): String = Registry.stringValue(key)
  fun asBoolean(): Boolean = asString().toBoolean()
  fun asInteger(): Int = asString().toInt()

  /** A colour written as `r,g,b` or `#rrggbb`, or [default] when it is neither. */
  fun asColor(default: Color?): Color? {
    val text = asString().trim()
    text.split(',').mapNotNull { it.trim().toIntOrNull() }.takeIf { it.size == 3 }?.let { return Color(it[0], it[1], it[2]) }
    return text.removePrefix("#").toIntOrNull(16)?.let { Color(it) } ?: default
  }
}

interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue)
}
