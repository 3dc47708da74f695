package com.jetbrains.rdserver.undo

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdserver.vfs.bind

/**
 * The undo manager of a project on the backend (a project service): whether an undo or redo runs, and whether it
 * was asked for by a client's frontend.
 */
class BackendUndoManager : UndoManager() {
  @Volatile
  private var undoInProgress = false
  @Volatile
  private var redoInProgress = false
  @Volatile
  private var frontendRequestProcessing = false

  override fun isUndoInProgress(): Boolean = undoInProgress

  override fun isRedoInProgress(): Boolean = redoInProgress

  fun isFrontendRequestProcessing(): Boolean = frontendRequestProcessing

  /** Runs an undo ([isUndo]) or redo in [action], asked for by a frontend when [fromFrontend]. */
  fun <T> undoOrRedo(isUndo: Boolean, fromFrontend: Boolean, action: () -> T): T {
    // Each call sets only one of the two flags.
    if (isUndo) undoInProgress = true else redoInProgress = true
    frontendRequestProcessing = fromFrontend
    try {
      return action()
    }
    finally {
      // Every flag is reset in finally, also when action throws. A nested call therefore clears
      // all flags as soon as it returns.
      undoInProgress = false
      redoInProgress = false
      frontendRequestProcessing = false
    }
  }

  /** The id the client of [session] knows the referenced document's file by. */
  fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId? = docRef.file?.bind(session)
}
