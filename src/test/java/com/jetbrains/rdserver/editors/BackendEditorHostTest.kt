package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.DocumentImpl
import com.jetbrains.rd.ide.model.RdCaretChange
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdTextChange
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.requests.getEngine
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class BackendEditorHostTest {
  @Test
  fun `a fresh client gets the text and caret of its bound editors in one patch, while a view of the document is bound`() {
    val session = connectClient("editors")
    val other = connectClient("editors-other")
    val document = DocumentImpl("fun main() {}\n")
    val editors = listOf(4, 9).map { offset -> EditorFactory.getInstance().createEditor(document).apply { caretModel.offset = offset } }
    val views = listOf("editor-1", "editor-2").map { TextControlId(RdDocumentId("main.kt"), it) }
    val unbound = TextControlId(RdDocumentId("other.kt"), "editor-3")
    val lifetimes = views.map { LifetimeDefinition() }
    views.indices.forEach { BackendEditorHost.getInstance(session).bindEditor(views[it], editors[it], lifetimes[it]) }
    // A second client binds the same editor to views[0]. Its binding must outlive the first
    // client's lifetime for that view.
    BackendEditorHost.getInstance(other).bindEditor(views[0], editors[0], LifetimeDefinition())

    // Ending this lifetime unbinds views[0] for session only. The other client still gets its
    // state at the end.
    lifetimes[0].terminate()
    // unbound was never bound and adds nothing. views[1] gives one text change, then its caret at
    // offset 9.
    val patch = runBlocking { getEditorStates(session, listOf(views[1], unbound)) }

    assertEquals(listOf(RdTextChange(views[1].documentId, "fun main() {}\n"), RdCaretChange(views[1], 9)), patch.changes)
    // The patch is finished by the time getEditorStates returns.
    assertFalse(session.getEngine().hasActivePatch)
    lifetimes[1].terminate()
    // Once its lifetime ends, views[1] yields no changes.
    assertEquals(emptyList<Any>(), runBlocking { getEditorStates(session, listOf(views[1])) }.changes)
    assertEquals(listOf(RdTextChange(views[0].documentId, "fun main() {}\n"), RdCaretChange(views[0], 4)), runBlocking { getEditorStates(other, listOf(views[0])) }.changes)
  }
}
