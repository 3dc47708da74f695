// Stand-in for the rd protocol's generated document and text-control models: ids, the changes of a patch, the
// patch, and the refresh request.
package com.jetbrains.rd.ide.model

data class RdDocumentId(val id: String)

data class TextControlId(val documentId: RdDocumentId, val id: String) {
  /** The id of a text control that is named after its document. */
  constructor(id: String) : this(RdDocumentId(id), id)
}

sealed class RdChange

data class RdTextChange(val documentId: RdDocumentId, val text: String) : RdChange()

data class RdCaretChange(val textControlId: TextControlId, val offset: Int) : RdChange()

data class RdPatch(val taskId: String, val changes: List<RdChange>)

class RdRefreshRequest
