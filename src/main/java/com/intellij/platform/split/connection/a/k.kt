package com.intellij.platform.split.connection.a

import com.intellij.platform.split.connection.a.J.b.M

/** A wire of an incoming peer connection: its connection state, once the peer has said who it is. */
class k(private val connection: M?) {
  fun a(): M? = connection

  override fun toString(): String = "wire(${connection?.value})"
}
