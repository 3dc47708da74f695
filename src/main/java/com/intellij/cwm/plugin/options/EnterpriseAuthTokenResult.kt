package com.intellij.cwm.plugin.options

/** The state of the auth token that an enterprise lobby server asks for. */
sealed class EnterpriseAuthTokenResult {
  object NotSignedIn : EnterpriseAuthTokenResult()
  /**
   * Compared by value, so the same token handed over twice is one state.
   */
  data class Token(val token: String) : EnterpriseAuthTokenResult()
  data class Failure(val message: String) : EnterpriseAuthTokenResult()
}
