package com.jetbrains.codeWithMe.connection

import java.net.URI
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ConnectionRecordsTest {
  @Test
  fun `connection records go to JSON and back with their URIs, sets and defaults`() {
    val info = SessionConnectionInfo(
      sessionName = "pairing", serverUri = URI("tcp://127.0.0.1:5990/s?x=1"), relayUri = URI("turn:127.0.0.1:3478"),
      transport = TransportType.QUIC, capabilities = setOf(Capability("terminal")),
      participants = listOf(Participant("ann", Role.HOST)), settings = FeatureFlags(mapOf("follow" to true)),
    )
    val text = Json.encodeToString(info)
    // A URI is written as its plain string, query included.
    assertEquals("tcp://127.0.0.1:5990/s?x=1", Json.parseToJsonElement(text).jsonObject["serverUri"]!!.jsonPrimitive.content)
    // The round trip gives an equal record, sets and maps included.
    assertEquals(info, Json.decodeFromString<SessionConnectionInfo>(text))

    // The JSON leaves out enabled and endpoints, so their defaults apply.
    val session = Json.decodeFromString<SessionConfig>("""{"name":"s","id":"1","role":"GUEST","source":{},"target":{"flags":{"a":true}}}""")
    assertEquals(Role.GUEST, session.role)
    assertEquals(false, session.enabled)
    assertNull(session.endpoints)
    assertEquals(true, session.target.isEnabled("a"))
    // A ConnectionInfo needs only its token.
    assertEquals(ConnectionInfo("t"), Json.decodeFromString<ConnectionInfo>("""{"token":"t"}"""))
  }

  @Test
  fun `a record without a required field, with an unknown role or a malformed URI is refused`() {
    // Without a token the record is refused.
    assertThrows<SerializationException> { Json.decodeFromString<ConnectionInfo>("""{"name":"n"}""") }
    assertThrows<SerializationException> {
      // A space is not allowed in a URI, so the URI field fails to parse.
      Json.decodeFromString<SessionConnectionInfo>("""{"sessionName":"s","serverUri":"tcp://a b","relayUri":"turn:r","capabilities":[],"participants":[]}""")
    }
    assertThrows<SerializationException> {
      // OWNER is not a Role value.
      Json.decodeFromString<SessionConfig>("""{"name":"s","id":"1","role":"OWNER","source":{},"target":{}}""")
    }
  }
}
