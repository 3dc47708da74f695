package com.jetbrains.rdserver.lang

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionListener
import com.jetbrains.codeWithMe.model.projectExtrasModel
import com.jetbrains.rdserver.core.protocolModel
import kotlinx.coroutines.launch

/** Sends a remote client the extras of a project once its session there starts. */
class BackendProjectExtrasSynchronizer : ClientSessionListener {
  override fun projectSessionInitialized(session: ClientProjectSession) {
    // Local sessions are skipped; only remote clients are sent the extras.
    if (!session.isRemote) return
    // This is launched in the session's lifetime scope, so sending stops when the session ends.
    session.lifetime.coroutineScope.launch(
      block = BackendProjectExtrasSynchronizerProjectSessionInitializedClosure(session, session.protocolModel.projectExtrasModel))
  }
}
