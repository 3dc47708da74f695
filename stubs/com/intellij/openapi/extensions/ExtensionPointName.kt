// Stand-in for the host platform's extension points: the extensions registered under a name in META-INF/plugin.xml
// (`<extensions defaultExtensionNs="com.intellij">` children by tag, others by their qualified name).
package com.intellij.openapi.extensions

import com.intellij.openapi.application.impl.ApplicationImpl

class ExtensionPointName<T : Any>(val name: String) {
  val extensionList: List<T> get() = ApplicationImpl.instance.extensions(name.removePrefix("com.intellij."))

  /** The first extension that matches; an extension whose check throws is skipped. */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull { runCatching { predicate(it) }.getOrDefault(false) }

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}
