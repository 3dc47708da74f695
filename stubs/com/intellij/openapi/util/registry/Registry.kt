// Stand-in for the host platform's registry: keys declared by `registryKey` in META-INF/plugin.xml,
// overridden by a system property of the same name.
package com.intellij.openapi.util.registry

import com.intellij.openapi.application.impl.ApplicationImpl

object Registry {
  private val values = java.util.concurrent.ConcurrentHashMap<String, RegistryValue>()

  @JvmStatic
  fun get(key: String): RegistryValue = values.computeIfAbsent(key) { RegistryValue(it) }

  /** The value of [key] in [min]..[max], or [default] when the key is unknown. */
  @JvmStatic
  fun intValue(key: String, default: Int, min: Int, max: Int): Int =
    try { intValue(key).coerceIn(min, max) } catch (_: IllegalArgumentException) { default }

  @JvmStatic
  fun stringValue(key: String): String =
    System.getProperty(key) ?: ApplicationImpl.instance.registryDefaults[key] ?: throw IllegalArgumentException("no registry key $key")

  @JvmStatic
  fun `is`(key: String): Boolean = stringValue(key).toBoolean()

  /** Whether [key] is on, or [default] when the key is unknown. */
  @JvmStatic
  fun `is`(key: String, default: Boolean): Boolean = try { `is`(key) } catch (_: IllegalArgumentException) { default }

  @JvmStatic
  fun intValue(key: String): Int = stringValue(key).toInt()
}
