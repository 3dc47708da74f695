package com.jetbrains.codeWithMe.connection

import java.net.URI
import java.net.URISyntaxException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A [URI] as its string form; a malformed one is a [SerializationException]. */
object UriSerializer : KSerializer<URI> {
  /**
   * Declared as a string kind, so formats write the URI as plain text.
   */
  override val descriptor = PrimitiveSerialDescriptor("java.net.URI", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: URI) = encoder.encodeString(value.toString())

  override fun deserialize(decoder: Decoder): URI =
    try {
      URI(decoder.decodeString())
    }
    catch (e: URISyntaxException) {
      // Rethrown so a bad URI fails like any other decoding error, with the syntax error kept as
      // cause.
      throw SerializationException(e.message, e)
    }
}
