package com.intellij.cwm.frontend.telephony

/** Gives the URL of the Jitsi server that calls of a session go through, if one is set. */
interface JitsiUrlProvider {
  /**
   * A null result means no server is set for the session's calls.
   */
  fun getJitsiUrl(): String?
}
