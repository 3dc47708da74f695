package com.intellij.platform.split.connection.network.turn.message.request

import org.ice4j.message.Message
import org.ice4j.stack.StunStack
import org.ice4j.stack.TransactionID

/** A named STUN/TURN request and what to do with its success or error response. */
class TurnRequest(
  val name: String,
  val message: Message,
  val onSuccessResponse: suspend (Message) -> Message = TurnRequestOnSuccessResponseClosure(),
  val onErrorResponse: suspend (Message) -> Message = TurnRequestOnErrorResponseClosure(),
) {
  /**
   * The message is encoded each time this is called. The stack is passed to the message's encoder.
   */
  fun encode(stack: StunStack): ByteArray = message.encode(stack)
}

/**
 * Builds requests with their success handler. The error handler is always the default one.
 */
object TurnRequestCreator {
  /** A request named [name] around the message that [message] makes, given a new transaction id when it has none. */
  fun create(
    name: String,
    onSuccessResponse: suspend (Message) -> Message = TurnRequestOnSuccessResponseClosure(),
    message: () -> Message,
  ): TurnRequest {
    val request = message()
    // A transaction ID the message already has is kept, so retransmissions can reuse it. Only a
    // missing one is generated.
    if (request.transactionID == null) request.transactionID = TransactionID.createNewTransactionID().bytes
    return TurnRequest(name, request, onSuccessResponse)
  }
}
