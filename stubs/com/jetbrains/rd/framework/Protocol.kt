// Stand-in for the rd framework's protocol: a named connection endpoint that lives as long as its lifetime,
// with the protocol models (extensions) that both of its ends share.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

interface IProtocol {
  val name: String
  val lifetime: Lifetime

  /** The protocol model of [type] on this protocol, made by [create] the first time. */
  fun <T : Any> getOrCreateExtension(type: KClass<T>, create: () -> T): T

  fun <T : Any> getOrCreateExtension(cls: Class<T>, create: () -> T): T = getOrCreateExtension(cls.kotlin, create)
}

class Protocol(override val name: String, override val lifetime: Lifetime) : IProtocol {
  private val extensions = ConcurrentHashMap<KClass<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getOrCreateExtension(type: KClass<T>, create: () -> T): T = extensions.computeIfAbsent(type) { create() } as T

  override fun toString(): String = "Protocol($name)"
}
