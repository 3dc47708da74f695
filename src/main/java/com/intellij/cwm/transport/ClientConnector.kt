package com.intellij.cwm.transport

import com.jetbrains.codeWithMe.model.DataPayload
import com.jetbrains.codeWithMe.model.DataResponse
import com.jetbrains.codeWithMe.model.OneTimeTokenResponse
import com.jetbrains.codeWithMe.model.QueryPayload
import com.jetbrains.codeWithMe.model.QueryResponse
import com.jetbrains.codeWithMe.model.Transport
import java.net.URI

/** A session's connection to the collaboration server. */
interface ClientConnector {
  /**
   * The collaboration server this connector talks to.
   */
  fun getUri(): URI
  /**
   * Reports a client joining. Moniker and subject may be null.
   */
  fun connect(transport: Transport, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?)
  fun disconnect(transport: Transport, connectionTimeMs: Long, disconnectReason: String, connectionClientId: String,
                 disconnectedClientMoniker: String?, disconnectedUserSubject: String?)
  /**
   * Sends a query and returns the server's answer.
   */
  fun sendRequest(request: QueryPayload): QueryResponse
  fun sendPayloadRequest(request: DataPayload): DataResponse
  /**
   * Ends the session on the server.
   */
  fun closeSession()
  /**
   * Trades a one-time token for the server's response.
   */
  fun exchangeOneTimeToken(oneTimeToken: String): OneTimeTokenResponse
}
