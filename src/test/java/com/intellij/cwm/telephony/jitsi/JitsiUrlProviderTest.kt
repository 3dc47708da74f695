package com.intellij.cwm.telephony.jitsi

import com.intellij.cwm.frontend.telephony.JitsiUrlProvider
import com.intellij.openapi.components.service
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class JitsiUrlProviderTest {
  @Test
  fun `the Jitsi URL is the telephony setting, none while it is empty`() {
    val provider = service<JitsiUrlProvider>()
    assertNull(provider.getJitsiUrl())
    // The trailing space in the setting is trimmed away.
    System.setProperty("cwm.telephony.jitsi.url", "https://meet.localhost/room ")
    try {
      assertEquals("https://meet.localhost/room", provider.getJitsiUrl())
    }
    finally {
      // Cleared in finally, so the setting does not reach other tests in the same JVM.
      System.clearProperty("cwm.telephony.jitsi.url")
    }
  }
}
