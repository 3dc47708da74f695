// Stand-in for the rd platform's usage statistics of collaboration sessions: events go to the IDE log.
package com.jetbrains.rd.platform.codeWithMe.statistics

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.Logger

object CodeWithMeLifecycleUsagesCollector {
  object CodeWithMeLifecycleLogger {
    private val log = Logger.getInstance(CodeWithMeLifecycleUsagesCollector::class.java)

    fun onCwmGuestConnected(sessionId: String, clientId: ClientId, guestCount: Int, permissions: Any?, transport: Any?, isRemoteDevHost: Boolean) =
      log.info("guest connected: session=$sessionId client=${clientId.value} guests=$guestCount permissions=$permissions transport=$transport remoteDevHost=$isRemoteDevHost")

    fun onCwmGuestDisconnected(sessionId: String, clientId: ClientId, guestCount: Int, minutes: Int) =
      log.info("guest disconnected: session=$sessionId client=${clientId.value} guests=$guestCount minutes=$minutes")
  }
}
