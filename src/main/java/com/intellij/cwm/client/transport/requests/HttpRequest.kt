package com.intellij.cwm.client.transport.requests

import com.intellij.cwm.transport.EmptyResponse
import com.jetbrains.codeWithMe.model.CloseSessionPayload
import com.jetbrains.codeWithMe.model.ConnectPayload
import com.jetbrains.codeWithMe.model.DataPayload
import com.jetbrains.codeWithMe.model.DataResponse
import com.jetbrains.codeWithMe.model.DisconnectPayload
import com.jetbrains.codeWithMe.model.FallbackConnectPayload
import com.jetbrains.codeWithMe.model.FallbackDisconnectPayload
import com.jetbrains.codeWithMe.model.OneTimeTokenResponse
import com.jetbrains.codeWithMe.model.QueryPayload
import com.jetbrains.codeWithMe.model.QueryResponse
import kotlinx.serialization.json.Json
import java.net.URI

/** A POST to the collaboration server: where it goes, its JSON body, and how its answer reads. */
sealed class HttpRequest(serverUri: URI, path: String) {
  /**
   * resolve keeps the base path only up to its last slash. A base ending in /api/ gives
   * /api/connect, while one ending in /api gives /connect.
   */
  val uri: URI = serverUri.resolve(path)
  abstract fun body(): String
  /**
   * Returns Any, so callers cast the result to the type their request parses.
   */
  abstract fun parse(response: String): Any

  protected companion object {
    /**
     * Keys the server sends that the response classes lack are skipped instead of failing the
     * parse.
     */
    val json = Json { ignoreUnknownKeys = true }
  }
}

class ConnectRequest(uri: URI, private val payload: ConnectPayload) : HttpRequest(uri, "connect") {
  override fun body() = json.encodeToString(ConnectPayload.serializer(), payload)
  /**
   * The answer text is never read, and any body maps to EmptyResponse.
   */
  override fun parse(response: String) = EmptyResponse
}

class DisconnectRequest(uri: URI, private val payload: DisconnectPayload) : HttpRequest(uri, "disconnect") {
  override fun body() = json.encodeToString(DisconnectPayload.serializer(), payload)
  override fun parse(response: String) = EmptyResponse
}

class FallbackConnectRequest(uri: URI, private val payload: FallbackConnectPayload) : HttpRequest(uri, "fallback/connect") {
  override fun body() = json.encodeToString(FallbackConnectPayload.serializer(), payload)
  override fun parse(response: String) = EmptyResponse
}

class FallbackDisconnectRequest(uri: URI, private val payload: FallbackDisconnectPayload) : HttpRequest(uri, "fallback/disconnect") {
  override fun body() = json.encodeToString(FallbackDisconnectPayload.serializer(), payload)
  override fun parse(response: String) = EmptyResponse
}

class CloseSessionRequest(uri: URI, private val payload: CloseSessionPayload) : HttpRequest(uri, "close") {
  override fun body() = json.encodeToString(CloseSessionPayload.serializer(), payload)
  override fun parse(response: String) = EmptyResponse
}

class QueryRequest(uri: URI, private val payload: QueryPayload) : HttpRequest(uri, "query") {
  override fun body() = json.encodeToString(QueryPayload.serializer(), payload)
  /**
   * A body that does not match QueryResponse makes decodeFromString throw.
   */
  override fun parse(response: String) = json.decodeFromString(QueryResponse.serializer(), response)
}

class DataRequest(uri: URI, private val payload: DataPayload) : HttpRequest(uri, "data") {
  override fun body() = json.encodeToString(DataPayload.serializer(), payload)
  override fun parse(response: String) = json.decodeFromString(DataResponse.serializer(), response)
}

class OneTimeTokenRequest(uri: URI, private val token: String) : HttpRequest(uri, "token") {
  /**
   * The token is sent wrapped in a StringValue object, not as a bare JSON string.
   */
  override fun body() = json.encodeToString(com.jetbrains.codeWithMe.model.StringValue.serializer(), com.jetbrains.codeWithMe.model.StringValue(token))
  override fun parse(response: String) = json.decodeFromString(OneTimeTokenResponse.serializer(), response)
}
