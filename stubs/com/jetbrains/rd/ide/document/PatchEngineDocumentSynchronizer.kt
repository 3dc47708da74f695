// Stand-in for the rd platform's document synchronizer: sends the text of a document to a client through the
// patch engine of the client's session.
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdTextChange
import com.jetbrains.rd.ide.requests.PatchEngine

class PatchEngineDocumentSynchronizer(val documentId: RdDocumentId, val document: Document, private val engine: PatchEngine) {
  /** Adds the whole text of the document to the open patch, as the client's first view of it. */
  fun sendInitialTextChange() {
    engine.currentScope.add(RdTextChange(documentId, document.text))
  }
}
