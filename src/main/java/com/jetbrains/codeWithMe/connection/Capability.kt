package com.jetbrains.codeWithMe.connection

import kotlinx.serialization.Serializable

/** A feature that a side of the connection offers, by its id. */
@Serializable
@JvmInline
value class Capability(val id: String)
