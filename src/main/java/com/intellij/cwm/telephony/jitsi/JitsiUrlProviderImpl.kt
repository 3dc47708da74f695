/*
 * Supplies the Jitsi URL by reading it from the telephony settings instance, while a companion
 * object keeps a static guard integer that its initializer moves from 0 to 57.
 */
package com.intellij.cwm.telephony.jitsi

import com.intellij.cwm.frontend.telephony.JitsiUrlProvider
import com.jetbrains.thinclient.telephony.TelephonySettings

class JitsiUrlProviderImpl : JitsiUrlProvider {
  companion object {
    private var guard = 0

    // Set to 57 when the class is loaded, since the guard starts at 0
    init {
      if (checkGuard() != 0) {
        updateGuard(57)
      }
    }

    @JvmStatic
    fun updateGuard(value: Int) {
      guard = value
    }

    @JvmStatic
    fun currentGuard(): Int {
      return guard
    }

    @JvmStatic
    fun checkGuard(): Int {
      val value = currentGuard()
      try {
        if (value == 0) {
          // Nonzero only while the guard is still 0, so after initialization this returns 0.
          return 118
        }
        return 0
      } catch (e: IllegalStateException) {
        throw passThrough(e)
      }
    }

    private fun passThrough(e: IllegalStateException): IllegalStateException {
      return e
    }
  }

  override fun getJitsiUrl(): String? {
    // The nullable result is passed through unchanged.
    return TelephonySettings.getInstance().getJitsiUrl()
  }
}
