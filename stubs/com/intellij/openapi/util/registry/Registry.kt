// Stand-in for the host platform's registry: keys declared by `registryKey` in META-INF/plugin.xml,
// overridden by a system property of the same name.
package com.intellij.openapi.util.registry

import com.intellij.openapi.application.impl.ApplicationImpl

object Registry {
  @JvmStatic
  fun stringValue(key: String): String =
    System.getProperty(key) ?: ApplicationImpl.instance.registryDefaults[key] ?: throw IllegalArgumentException("no registry key $key")

  @JvmStatic
  fun `is`(key: String): Boolean = stringValue(key).toBoolean()

  @JvmStatic
  fun intValue(key: String): Int = stringValue(key).toInt()
}
