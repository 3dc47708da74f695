package com.intellij.cwm.license

import com.intellij.cwm.core.session.GuestSessionHandler

/** The join link of a session and what joining through it brings: the handler told of guests coming and going. */
class SessionJoinLinkData(val link: String, private val joinInfo: JoinInfo?) {
  /**
   * Null when joining through the link brings nothing more.
   */
  fun getJoinInfo(): JoinInfo? = joinInfo

  /**
   * With a null handler, no one is told of guests.
   */
  class JoinInfo(private val guestSessionHandler: GuestSessionHandler?) {
    fun getGuestSessionHandler(): GuestSessionHandler? = guestSessionHandler
  }
}
