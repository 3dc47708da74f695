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
  fun `a fresh client gets the text and caret of its bound editors in one patch`() {
    val session = connectClient("editors")
    val editor = EditorFactory.getInstance().createEditor(DocumentImpl("fun main() {}\n")).apply { caretModel.offset = 4 }
    val bound = TextControlId(RdDocumentId("main.kt"), "editor-1")
    val unbound = TextControlId(RdDocumentId("other.kt"), "editor-2")
    BackendEditorHost.getInstance(session).bindEditor(bound, editor, LifetimeDefinition())

    val patch = runBlocking { getEditorStates(session, listOf(bound, unbound)) }

    assertEquals(listOf(RdTextChange(bound.documentId, "fun main() {}\n"), RdCaretChange(bound, 4)), patch.changes)
    assertFalse(session.getEngine().hasActivePatch)
  }
}
