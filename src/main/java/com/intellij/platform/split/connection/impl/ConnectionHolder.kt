package com.intellij.platform.split.connection.impl

import com.intellij.platform.split.connection.impl.transport.split.SplitConnection
import com.jetbrains.rd.util.reactive.Property

/** Holds a client's connection: the split connection once made, and the transport it is going over. */
open class ConnectionHolder {
  /**
   * Holds the transport passed to connected, and stays null until then.
   */
  private val status = Property<Any?>(null)
  @Volatile
  private var splitConnection: SplitConnection? = null

  fun getSplitConnection(): SplitConnection? = splitConnection

  fun getStatus(): Property<Any?> = status

  /**
   * The connection is stored before the status changes, so status listeners already see it through
   * getSplitConnection.
   */
  fun connected(connection: SplitConnection, transport: Any) {
    splitConnection = connection
    status.value = transport
  }
}
