package com.intellij.platform.split.connection.impl.transport.split

import com.intellij.platform.split.connection.TransportType

/** A connection between a split client and the host, over one kind of transport. */
class SplitConnection(private val transportType: TransportType) {
  /**
   * Fixed when the connection is made.
   */
  fun getTransportType(): TransportType = transportType
}
