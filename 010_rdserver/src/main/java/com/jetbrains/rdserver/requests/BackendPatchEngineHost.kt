package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** The coroutines that fill a client's patch engine (a per-client service): they end with the client's session. */
class BackendPatchEngineHost(session: ClientAppSession) {
  val scope: CoroutineScope = CoroutineScope(SupervisorJob()).also { scope -> session.lifetime.onTermination { scope.cancel() } }

  companion object {
    fun getInstance(session: ClientAppSession): BackendPatchEngineHost =
      session.getService(BackendPatchEngineHost::class.java) ?: throw serviceNotFoundError(session, BackendPatchEngineHost::class.java)
  }
}
