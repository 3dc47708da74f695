package com.intellij.platform.split.connection.network.turn.attribute

import org.ice4j.TransportAddress
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.LifetimeAttribute
import org.ice4j.attribute.XorMappedAddressAttribute
import org.ice4j.message.Message

/** Reads the TURN attributes of a received message. */
object TurnAttributeCollector {
  /** The LIFETIME attribute, in seconds. */
  fun getLifetime(message: Message): Int = (message.getAttribute(Attribute.LIFETIME) as LifetimeAttribute).lifetime

  /**
   * The address the server saw this client come from, in a Binding or Allocate response.
   */
  fun getMappedAddress(message: Message): TransportAddress = getXorAddress(message, Attribute.XOR_MAPPED_ADDRESS)

  fun getRelayedAddress(message: Message): TransportAddress = getXorAddress(message, Attribute.XOR_RELAYED_ADDRESS)

  /**
   * XOR address attributes are decoded with the transaction ID, which is needed for IPv6 under the
   * STUN rules. The cast throws if the attribute is missing.
   */
  private fun getXorAddress(message: Message, type: Char): TransportAddress =
    (message.getAttribute(type) as XorMappedAddressAttribute).getAddress(message.transactionID)
}
