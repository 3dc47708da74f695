// Stand-in for the rd framework's protocol: a named connection endpoint that lives as long as its lifetime and
// holds the models (extensions) bound to it, each created once.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

interface IProtocol {
  val name: String
  val lifetime: Lifetime

  fun <T : Any> getOrCreateExtension(cls: Class<T>, create: () -> T): T
}

class Protocol(override val name: String, override val lifetime: Lifetime) : IProtocol {
  private val extensions = ConcurrentHashMap<Class<*>, Any>()

  override fun <T : Any> getOrCreateExtension(cls: Class<T>, create: () -> T): T =
    cls.cast(extensions.computeIfAbsent(cls) { create() })

  override fun toString(): String = "Protocol($name)"
}
