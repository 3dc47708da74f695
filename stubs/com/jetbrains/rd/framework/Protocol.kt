// Stand-in for the rd framework's protocol: a named connection endpoint that lives as long as its lifetime.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime

interface IProtocol {
  val name: String
  val lifetime: Lifetime
}

class Protocol(override val name: String, override val lifetime: Lifetime) : IProtocol {
  override fun toString(): String = "Protocol($name)"
}
