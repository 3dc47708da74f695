package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property

/** The id of a user of a shared session: the value of the user's client id. */
data class RdUserId(val clientIdValue: String)

/** A user of a shared session as the protocol carries it: id, shown name and colour bucket. */
data class RdUserModel(val userId: RdUserId, val name: String, val colorBucket: Int)

/** What changes about a user during a session. */
class RdUserProperties {
  /**
   * Starts true, so a user's properties are made in the connected state.
   */
  val connected: Property<Boolean> = Property(true)
}
