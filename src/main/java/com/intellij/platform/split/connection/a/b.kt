package com.intellij.platform.split.connection.a

/** The state of a wire. */
enum class b { CONNECTING, CONNECTED, CLOSED }

/** The state of a wire that is being set up. */
object e {
  @JvmField
  val a: b = b.CONNECTING
}

/** The state of a wire that is up. */
object d {
  @JvmField
  val a: b = b.CONNECTED
}
