package com.intellij.platform.split.connection.network.turn.message.request

import org.ice4j.message.Message

// Default success-response handler: hands the received message back unchanged.
internal class TurnRequestOnSuccessResponseClosure : suspend (Message) -> Message {
    override suspend fun invoke(message: Message): Message = message
}
