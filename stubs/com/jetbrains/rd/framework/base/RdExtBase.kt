// Stand-in for the rd framework's extensible model: other models bind to it as extensions, each created once.
package com.jetbrains.rd.framework.base

import java.util.concurrent.ConcurrentHashMap

open class RdExtBase {
  private val extensions = ConcurrentHashMap<Class<*>, Any>()

  fun <T : Any> getOrCreateExtension(cls: Class<T>, create: () -> T): T = cls.cast(extensions.computeIfAbsent(cls) { create() })
}
