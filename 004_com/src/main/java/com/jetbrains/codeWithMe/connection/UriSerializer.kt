package com.jetbrains.codeWithMe.connection

import java.net.URI
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A [URI] as its string form. */
object UriSerializer : KSerializer<URI> {
  override val descriptor = PrimitiveSerialDescriptor("java.net.URI", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: URI) = encoder.encodeString(value.toString())

  override fun deserialize(decoder: Decoder): URI = URI(decoder.decodeString())
}
