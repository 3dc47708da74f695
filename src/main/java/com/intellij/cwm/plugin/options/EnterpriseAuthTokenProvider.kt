package com.intellij.cwm.plugin.options

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The enterprise auth tokens as sign-in hands them over. No sign-in service is part of this program, so nothing
 * is signed in until [tokenReceived] is called.
 */
class EnterpriseAuthTokenProvider {
  /**
   * Starts NotSignedIn. A new collector gets the latest result at once.
   */
  private val tokens = MutableStateFlow<EnterpriseAuthTokenResult>(EnterpriseAuthTokenResult.NotSignedIn)

  /**
   * Handed out as a read-only Flow, so only tokenReceived changes the value.
   */
  fun getAuthTokenFlow(): Flow<EnterpriseAuthTokenResult> = tokens

  fun tokenReceived(result: EnterpriseAuthTokenResult) {
    // A result equal to the current one emits nothing, because StateFlow skips equal values.
    tokens.value = result
  }
}
