package com.intellij.platform.split.connection.network.turn

import org.ice4j.message.Message

// Activates the allocation once the authenticated Allocate request has succeeded
internal class TurnClientAllocateWithAuthTurnRequestClosure(private val turnClient: TurnClient) : suspend (Message) -> Message {
  /**
   * The message is returned as is once the allocation has been activated from it.
   */
  override suspend fun invoke(message: Message): Message {
    turnClient.activateAllocationFromSuccessResponse(message)
    return message
  }
}
