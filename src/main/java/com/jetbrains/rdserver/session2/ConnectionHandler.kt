package com.jetbrains.rdserver.session2

import com.intellij.platform.split.connection.a.k
import com.jetbrains.rdserver.session.ConfirmationState
import com.jetbrains.rdserver.session.ConnectionSession
import java.util.concurrent.CompletableFuture

/** Decides on incoming peer connections and is told when their sessions close. */
interface ConnectionHandler {
  fun askForConfirmationIfNeeded(peerName: String, descriptor: SessionDescriptor, wire: k, state: CompletableFuture<ConfirmationState>)

  fun onClosed(session: ConnectionSession)
}
