package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** A request to follow a user; a forced one is not asked about. */
data class RdUserFollowingRequest(val userId: RdUserId, val force: Boolean)

/** A follower moved from following [fromUser] to [toUser], whom [fromUser] follows. */
data class RdUserFollowingRetarget(val fromUser: RdUserModel, val toUser: RdUserModel)

/** The protocol model of a session's users, shared by the host and its clients. */
class UserModel {
  /**
   * Users and their changing properties are kept in separate maps under the same RdUserId key.
   */
  val users = ViewableMap<RdUserId, RdUserModel>()
  val userProperties = ViewableMap<RdUserId, RdUserProperties>()
  /** The users that follow this client: one entry per following, the follower as its value. */
  val followers = ViewableMap<RdUserId, RdUserId>()
  /** The user this client follows. */
  val follow = Property<RdUserId?>(null)
  /**
   * Signals keep no value, so a request fired before a listener subscribes is not replayed.
   */
  val followingRequest = Signal<RdUserFollowingRequest>()
  val stopFollowingRequest = Signal<RdUserId>()
  val followingRetarget = Signal<RdUserFollowingRetarget>()
  val jumpTo = Signal<RdUserId>()
}
