package com.jetbrains.codeWithMe.model

import kotlinx.serialization.Serializable

// The requests and answers of the collaboration server, as JSON bodies.

@Serializable
data class StringValue(val value: String)

/**
 * The StringValue wrappers are nullable, so a client without a moniker or subject sends null for
 * them.
 */
@Serializable
data class ConnectPayload(val id: String, val secret: String, val transport: Transport, val connectionClientId: String,
                          val clientMoniker: StringValue?, val userSubject: StringValue?)

/**
 * The same identifying fields as ConnectPayload, plus how long the connection lasted and why it
 * ended.
 */
@Serializable
data class DisconnectPayload(val id: String, val secret: String, val transport: Transport, val connectionTimeMs: Long,
                             val disconnectReason: String, val connectionClientId: String,
                             val clientMoniker: StringValue?, val userSubject: StringValue?)

/**
 * Unlike ConnectPayload, the fallback forms carry no id or secret.
 */
@Serializable
data class FallbackConnectPayload(val transport: Transport, val connectionClientId: String)

@Serializable
data class FallbackDisconnectPayload(val transport: Transport, val connectionTimeMs: Long, val disconnectReason: String,
                                     val connectionClientId: String)

@Serializable
data class CloseSessionPayload(val id: String, val secret: String)

@Serializable
data class QueryPayload(val query: String)

@Serializable
data class QueryResponse(val result: String)

@Serializable
data class DataPayload(val data: String)

@Serializable
data class DataResponse(val data: String)

@Serializable
data class OneTimeTokenResponse(val id: String, val secret: String)
