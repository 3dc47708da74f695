/*
 * A suspending function over the response message; it updates client-side channel state as a side
 * effect and returns the message unchanged.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.turn.data.ChannelState
import org.ice4j.TransportAddress
import org.ice4j.message.Message

// Marks the channel active and refreshes its lifetime after a successful ChannelBind response
internal class TurnClientChannelBindRequestClosure(
  private val turnClient: TurnClient,
  private val channelNumber: Char,
  private val peerAddress: TransportAddress,
) : suspend (Message) -> Message {
  override suspend fun invoke(message: Message): Message {
    // Going through getOrPut gives an entry to update even if none was recorded for this channel
    // number before.
    val channelInfo = turnClient.getOrPutChannelInfo(channelNumber, peerAddress)
    channelInfo.state.set(ChannelState.ACTIVE)
    channelInfo.updateChannelLifetimeFromNow()
    return message
  }
}
