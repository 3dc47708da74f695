/*
 * A suspending function over the response that records permission for the peer given at
 * construction and passes the message through unchanged.
 */
package com.intellij.platform.split.connection.network.turn

import org.ice4j.TransportAddress
import org.ice4j.message.Message

// Records the peer permission after a successful CreatePermission response
internal class TurnClientCreatePermissionRequestClosure(
  private val turnClient: TurnClient,
  private val transportPeerAddress: TransportAddress,
) : suspend (Message) -> Message {
  override suspend fun invoke(message: Message): Message {
    turnClient.updatePeerPermissions(transportPeerAddress)
    return message
  }
}
