package com.intellij.platform.split.connection.impl.client.session

import com.intellij.codeWithMe.ClientId
import kotlin.time.Duration

/** A connected client's session, while its lifetime lasts. */
interface ClientSession {
  val clientId: ClientId
  val session: DelayableSession
}

/** A session whose messages can be held back by an artificial delay. */
interface DelayableSession {
  /**
   * The delay holds back this session's messages by the given duration.
   */
  fun setDelay(delay: Duration)
}
