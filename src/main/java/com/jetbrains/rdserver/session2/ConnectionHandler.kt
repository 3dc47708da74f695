package com.jetbrains.rdserver.session2

import com.intellij.platform.split.connection.a.PeerWire
import com.jetbrains.rdserver.session.ConfirmationState
import com.jetbrains.rdserver.session.ConnectionSession
import java.util.concurrent.CompletableFuture

/** Decides on incoming peer connections and is told when their sessions close. */
interface ConnectionHandler {
  /**
   * Asked once per session with its first wire; it must complete state with the decision.
   */
  fun askForConfirmationIfNeeded(peerName: String, descriptor: SessionDescriptor, wire: PeerWire, state: CompletableFuture<ConfirmationState>)

  /**
   * Called when the session's lifetime ends.
   */
  fun onClosed(session: ConnectionSession)
}
