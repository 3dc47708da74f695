/*
 * Builds the patch that gives a client the starting state of its text controls: document text and
 * caret offsets are gathered in one accumulating session, and markup is recovered afterwards on
 * the UI thread. BackendEditorHost keeps a concurrent map from text control ids to caret
 * synchronizers; bindEditor fills it and each binding's lifetime removes its own entry.
 * getEditorStates and the Editor extension only read that map, so a caret is sent only for a
 * control whose binding is still alive.
 */
package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.util.application
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdCaretChange
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.daemon.BackendMarkupHost
import com.jetbrains.rdserver.document.bindSynchronizer
import com.jetbrains.rdserver.document.toSynchronizerOrNull
import com.jetbrains.rdserver.requests.getEngine
import java.lang.invoke.MethodHandles
import java.util.concurrent.ConcurrentHashMap

internal val LOG: Logger = Logger.getInstance(BackendEditorHost::class.java)

internal suspend fun getEditorStates(session: ClientAppSession, ids: List<TextControlId>): RdPatch {
  assert(ids.isNotEmpty()) { "ids must not be empty" }

  LOG.warn("Calling getEditorStates() for clientId=${session.clientId} and controls=$ids")
  val patch = try {
    val backendEditorHost: BackendEditorHost = BackendEditorHost.getInstance(session)
    val engine = session.getEngine()
    val SYNC_INITIAL_APP_STATE: String = "FreshClient"
    engine.softAssertThereIsNoActivePatch("request=FreshClient")

    // Records whether a patch was open before this call, so the cleanup below closes only sessions
    // left behind by this call and never one the caller already had open.
    val wasActive = engine.hasActivePatch

    val statesPatch = try {
      // `use` closes the session when the block ends, so the patch has to be built inside the
      // block, before the session closes.
      engine.openAccumulatingSession(false, SYNC_INITIAL_APP_STATE).use {
        val logger: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
        // An exception from the loop is logged rather than thrown, so the patch is still built
        // from the changes added before the failure.
        logger.runAndLogException {
          with(it.session.changeScope) {
            for (control in ids) {
              // A control whose document has no synchronizer is skipped entirely: neither text nor
              // caret is sent.
              val documentSync = control.documentId.toSynchronizerOrNull(session) ?: continue

              documentSync.sendInitialTextChange()

              // The document text has already been sent at this point, so a control with no bound
              // editor still gets its text, just without a caret.
              val textControlSynchronizer = backendEditorHost.tryGetSynchronizer(control) ?: continue

              textControlSynchronizer.sendInitialCaretState()
            }
          }
        }

        it.session.buildPatchAndClear()
      }
    } catch (e: Throwable) {
      // Close any session that was opened here and not closed before the failure
      if (!wasActive && engine.hasActivePatch) {
        Logger.getInstance(PatchEngine::class.java).error("getEditorStates failed and left an active patch")
        // Closes sessions one at a time until none is active, which also covers nested sessions.
        while (engine.hasActivePatch) {
          engine.closeCurrentSession("Closing active patch after failure, taskId=$SYNC_INITIAL_APP_STATE")
        }
      }
      throw e
    }

    // Close any session that was opened here and not closed
    if (!wasActive && engine.hasActivePatch) {
      Logger.getInstance(PatchEngine::class.java).error("getEditorStates left an active patch")
      while (engine.hasActivePatch) {
        engine.closeCurrentSession("Closing active patch, taskId=$SYNC_INITIAL_APP_STATE")
      }
    }

    // Runs after the patch has been returned, and the session may have been disposed by then,
    // hence the check.
    application.invokeLater {
      if (session.isDisposed) return@invokeLater
      // The sets remove duplicates, so a document or editor shared by several controls recovers
      // its markup only once.
      val documentsToRecoverMarkup = hashSetOf<Document>()
      val editorsToRecoverMarkup = hashSetOf<Editor>()
      for (control in ids) {
        val documentSync = control.documentId.toSynchronizerOrNull(session) ?: continue
        documentsToRecoverMarkup.add(documentSync.document)

        val textControlSynchronizer = backendEditorHost.tryGetSynchronizer(control) ?: continue
        editorsToRecoverMarkup.add(textControlSynchronizer.editor)
      }

      val markupHost = BackendMarkupHost.getInstance(session)
      for (document in documentsToRecoverMarkup) {
        // Document markup contributors are looked up per project, so recovery is repeated for
        // every project session of the client.
        for (projectSession in session.projectSessions) {
          markupHost.getContributor(document, projectSession.project)?.recoverMarkupState()
        }
      }

      for (editor in editorsToRecoverMarkup) {
        markupHost.getContributor(editor)?.recoverMarkupState()
      }
    }
    statesPatch
  } catch (e: Throwable) {
    LOG.warn("getEditorStates has failed")
    throw e
  }
  LOG.warn("getEditorStates has finished")
  return patch
}

/** Sends the caret of an editor bound to a client's text control. */
internal class BackendTextControlSynchronizer(private val session: ClientAppSession, val id: TextControlId, val editor: Editor) {
  fun sendInitialCaretState() {
    // Adds to the engine's current scope, so this must be called while a session is open, as
    // getEditorStates does.
    session.getEngine().currentScope.add(RdCaretChange(id, editor.caretModel.offset))
  }
}

/** The editors of a client, by the text controls they are shown in there. */
class BackendEditorHost(private val session: ClientAppSession) {
  /**
   * Holds one synchronizer per id; binding the same id again replaces the earlier entry.
   */
  private val synchronizers = ConcurrentHashMap<TextControlId, BackendTextControlSynchronizer>()

  /** Binds [editor] to the client's text control [id], with its document, for as long as [lifetime] lives. */
  fun bindEditor(id: TextControlId, editor: Editor, lifetime: Lifetime) {
    id.documentId.bindSynchronizer(session, editor.document, lifetime)
    val synchronizer = BackendTextControlSynchronizer(session, id, editor)
    synchronizers[id] = synchronizer
    // Removes the entry only if it still maps to this synchronizer. For example, if the id is
    // bound again with lifetime B, the end of the older lifetime A leaves B's entry in place.
    lifetime.onTermination { synchronizers.remove(id, synchronizer) }
  }

  internal fun tryGetSynchronizer(id: TextControlId): BackendTextControlSynchronizer? = synchronizers[id]

  /**
   * Scans every binding; if one editor is bound to several ids, whichever one iteration meets
   * first is returned.
   */
  private fun textControlIdOf(editor: Editor): TextControlId? = synchronizers.values.firstOrNull { it.editor == editor }?.id

  companion object {
    fun getInstance(session: ClientAppSession): BackendEditorHost =
      session.getService(BackendEditorHost::class.java) ?: throw serviceNotFoundError(session, BackendEditorHost::class.java)

    /** The text control [editor] is shown in for the client of [session], if it is bound there. */
    fun textControlIdForSession(editor: Editor, session: ClientAppSession): TextControlId? = getInstance(session).textControlIdOf(editor)
  }
}

/** The text control this editor is shown in for the current client, if it is bound there. */
fun Editor.getTextControlId(): TextControlId? =
  BackendEditorHost.textControlIdForSession(this, ClientSessionsUtil.getCurrentSession(application))
