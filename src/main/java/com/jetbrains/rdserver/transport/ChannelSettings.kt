/*
 * Extends transport settings with an outgoing, an incoming and a control channel, plus setters for
 * idle, read and write timeouts.
 */
package com.jetbrains.rdserver.transport

import com.intellij.platform.split.connection.transport.TransportChannel
import com.intellij.platform.split.connection.transport.TransportSettings

interface ChannelSettings : TransportSettings {
  val outgoing: TransportChannel
  val incoming: TransportChannel
  val control: TransportChannel

  /**
   * Each timeout is passed as a plain Long, and this interface does not fix its unit.
   */
  fun setIdleTimeout(duration: Long)
  fun setReadTimeout(duration: Long)
  fun setWriteTimeout(duration: Long)
}
