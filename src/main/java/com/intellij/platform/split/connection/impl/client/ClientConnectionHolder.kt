package com.intellij.platform.split.connection.impl.client

import com.intellij.platform.split.connection.impl.ConnectionHolder

/** The connection of a client that told who it is. */
class ClientConnectionHolder(private val details: Details) : ConnectionHolder() {
  fun getDetails(): Details = details

  /**
   * The identity may be null; nothing here checks it.
   */
  class Details(private val identity: Any?) {
    fun getIdentity(): Any? = identity
  }
}
