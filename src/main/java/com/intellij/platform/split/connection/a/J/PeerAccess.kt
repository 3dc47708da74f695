package com.intellij.platform.split.connection.a.J

/** The access a peer asked for: whether it may control the host. */
class PeerAccess(private val control: Boolean) {
  /**
   * Fixed at construction, so a peer's access never changes later.
   */
  fun canControl(): Boolean = control
}
