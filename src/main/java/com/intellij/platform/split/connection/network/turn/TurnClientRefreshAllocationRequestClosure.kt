/*
 * A suspending function object that reads the lifetime from a message through
 * TurnAttributeCollector, passes it to TurnClient.updateAllocationLifetime, and returns that same
 * message unchanged.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.turn.attribute.TurnAttributeCollector

import org.ice4j.message.Message

internal class TurnClientRefreshAllocationRequestClosure(private val turnClient: TurnClient) : suspend (Message) -> Message {
  override suspend fun invoke(message: Message): Message {
    turnClient.updateAllocationLifetime(TurnAttributeCollector.getLifetime(message))
    return message
  }
}
