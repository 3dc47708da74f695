package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.fileEditor.ClientFileEditorManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.FileEditorIdAndModel
import com.jetbrains.rd.ide.model.OpenWithFocusRequest
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** The file editors a client has open in a project, by their ids, and their models on the client. */
class BackendFileEditorHost(val session: ClientProjectSession, private val scope: CoroutineScope) {
  /**
   * Editors by id. An entry stays only while the lifetime passed to openEditor is alive.
   */
  private val editors = ConcurrentHashMap<RdFileEditorId, FileEditor>()

  fun getEditor(id: RdFileEditorId): FileEditor? = editors[id]

  /** Gives [editorWithProvider] of [file] an id for as long as [editorLifetime] lives, and makes its model for the client. */
  fun openEditor(file: VirtualFile, editorWithProvider: FileEditorWithProvider, editorLifetime: Lifetime)
    : Pair<RdFileEditorId, Deferred<FileEditorIdAndModel>> {
    val fileEditor = editorWithProvider.fileEditor
    // The counter is shared by every host, so an id is unique in the process across all sessions,
    // not just within this one.
    val id = RdFileEditorId(nextId.incrementAndGet())
    // The editor is registered before its model is built, so getEditor already finds it while the
    // client is still waiting for the model.
    editors[id] = fileEditor
    ClientFileEditorManager.assignClientId(fileEditor, session.clientId)
    // When the editor's lifetime ends, the id is dropped and getEditor returns null for it.
    editorLifetime.onTermination { editors.remove(id) }
    return id to scope.async(block = BackendFileEditorHostCreateEditorModelAsyncClosure(
      id, this, file, editorWithProvider.provider, editorLifetime, editorWithProvider, fileEditor))
  }

  /** Asks the client to open the editors of [model] and focus the one in [openRequest]. */
  fun requestEditorOpeningOnClientAsync(model: FileEditorCompositeModel, openRequest: OpenWithFocusRequest): Job =
    scope.launch(block = BackendFileEditorHostRequestEditorOpeningOnClientAsyncClosure(model, openRequest))

  companion object {
    private val nextId = AtomicLong()
    // Keys are weak, so a synchronizer is kept only while its file editor is reachable elsewhere.
    // The map is synchronized because setSynchronizer runs from model coroutines.
    private val synchronizers = Collections.synchronizedMap(WeakHashMap<FileEditor, BackendFileEditorSynchronizer>())

    fun getInstance(session: ClientProjectSession): BackendFileEditorHost =
      session.getService(BackendFileEditorHost::class.java) ?: throw serviceNotFoundError(session, BackendFileEditorHost::class.java)

    // A later call for the same editor replaces the synchronizer set before.
    fun setSynchronizer(fileEditor: FileEditor, synchronizer: BackendFileEditorSynchronizer) {
      synchronizers[fileEditor] = synchronizer
    }
  }
}
