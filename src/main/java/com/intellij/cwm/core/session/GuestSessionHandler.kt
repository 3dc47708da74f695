package com.intellij.cwm.core.session

import com.intellij.cwm.transport.ClientConnector
import com.jetbrains.codeWithMe.model.Transport

/** Tells the collaboration server of the session, through its [connector], of guests that connect and leave. */
class GuestSessionHandler(private val connector: ClientConnector) {
  /**
   * A null install id is sent as an empty string. Moniker and subject pass through as they are,
   * null included.
   */
  fun onClientConnected(transport: Transport, clientAnonymizedInstallId: String?, clientMoniker: String?, userSubject: String?) =
    connector.connect(transport, clientAnonymizedInstallId.orEmpty(), clientMoniker, userSubject)

  /**
   * A null reason or install id becomes an empty string before it reaches the connector.
   */
  fun onClientDisconnected(transport: Transport, connectionTimeMs: Long, disconnectReason: String?, clientAnonymizedInstallId: String?,
                           clientMoniker: String?, userSubject: String?) =
    connector.disconnect(transport, connectionTimeMs, disconnectReason.orEmpty(), clientAnonymizedInstallId.orEmpty(), clientMoniker, userSubject)
}
