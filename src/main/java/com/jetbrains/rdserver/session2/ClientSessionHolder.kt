/*
 * Base for objects tied to one client session; each subclass supplies the connection handler.
 */
package com.jetbrains.rdserver.session2

import com.intellij.openapi.client.ClientSession

abstract class ClientSessionHolder(val clientSession: ClientSession) {
  protected abstract val connectionManager: ConnectionHandler

  companion object
}
