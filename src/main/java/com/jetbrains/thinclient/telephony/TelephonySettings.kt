package com.jetbrains.thinclient.telephony

import com.intellij.openapi.components.service
import com.intellij.openapi.util.registry.Registry

/** Settings of calls in a session: the Jitsi server (registry key `cwm.telephony.jitsi.url`, empty for none). */
class TelephonySettings {
  /**
   * A blank or whitespace-only registry value yields null, meaning no server.
   */
  fun getJitsiUrl(): String? = Registry.stringValue(JITSI_URL_KEY).trim().ifEmpty { null }

  companion object {
    private const val JITSI_URL_KEY = "cwm.telephony.jitsi.url"

    fun getInstance(): TelephonySettings = service()
  }
}
