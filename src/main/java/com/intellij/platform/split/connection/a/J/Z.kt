package com.intellij.platform.split.connection.a.J

/** The access a peer asked for: whether it may control the host. */
class Z(private val control: Boolean) {
  fun J(): Boolean = control
}
