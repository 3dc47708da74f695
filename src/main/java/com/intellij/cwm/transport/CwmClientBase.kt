package com.intellij.cwm.transport

import com.intellij.cwm.client.transport.requests.HttpRequest
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import java.net.http.HttpClient
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.HttpResponse.BodyHandlers
import java.time.Duration

/** Where the collaboration server is. */
interface ConnectionSettings {
  fun getServerUrl(): String
}

/** The id and secret of a session on the collaboration server. */
interface ClientCredentials {
  fun getId(): String
  fun getSecret(): String
}

/** Settings of a client that joins by a one-time token. */
interface OneTimeTokenSettings : ConnectionSettings

/** The answer of a request that returns nothing. */
object EmptyResponse

/** The server has no such endpoint (HTTP 404). */
class EndpointNotFoundException(message: String, cause: Throwable) : Exception(message, cause)

/** Sends requests to the collaboration server: JSON over HTTP POST. */
abstract class CwmClientBase(private val settings: ConnectionSettings) {
  protected val logger: Logger = Logger.getInstance(javaClass)
  /**
   * The 30 s limit applies to opening the connection.
   */
  private val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build()

  /** The answer of [request], read as its type says, with the HTTP status; an error status throws. */
  fun <T> performRequest(request: HttpRequest): Pair<Any, Int> {
    // Every request is a POST with a JSON body, whatever its kind.
    val httpRequest = java.net.http.HttpRequest.newBuilder(request.uri)
      .header("Content-Type", "application/json")
      .POST(BodyPublishers.ofString(request.body()))
      .build()
    val response = client.send(httpRequest, BodyHandlers.ofString())
    // Any status outside 2xx throws, with the status code and the body.
    if (response.statusCode() !in 200..299) throw ErrorHttpResponseException(response.statusCode(), response.body())
    // The parsed value is returned untyped. Callers cast it to the type they expect.
    return request.parse(response.body()) to response.statusCode()
  }
}
