package com.jetbrains.rdserver.document

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.requests.getEngine
import java.util.concurrent.ConcurrentHashMap

/**
 * bindings counts the live lifetimes that share one synchronizer.
 */
private class Bound(val synchronizer: PatchEngineDocumentSynchronizer, var bindings: Int = 0)

private val synchronizers = ConcurrentHashMap<Pair<ClientId, RdDocumentId>, Bound>()

/** Binds [document] under this id for the client of [session], for as long as [lifetime] or another binding of it lives. */
internal fun RdDocumentId.bindSynchronizer(session: ClientAppSession, document: Document, lifetime: Lifetime): PatchEngineDocumentSynchronizer {
  val key = session.clientId to this
  /**
   * compute is atomic per key. The first binding creates the synchronizer with its document, and
   * later bindings reuse it and only count up, so their document is not used.
   */
  val bound = synchronizers.compute(key) { _, bound -> (bound ?: Bound(PatchEngineDocumentSynchronizer(this, document, session.getEngine()))).apply { bindings++ } }!!
  /**
   * Returning null removes the entry, which happens when the last binding's lifetime ends.
   */
  lifetime.onTermination { synchronizers.computeIfPresent(key) { _, it -> it.takeIf { --it.bindings > 0 } } }
  return bound.synchronizer
}

/** The synchronizer of the document with this id for the client of [session], if it is bound. */
fun RdDocumentId.toSynchronizerOrNull(session: ClientAppSession): PatchEngineDocumentSynchronizer? =
  synchronizers[session.clientId to this]?.synchronizer
