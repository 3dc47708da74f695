/*
 * Reports the project's command and undo activity to the patch engine of every remote client
 * session, so those sessions can follow command boundaries and undoable steps. commandStarted
 * opens an accumulating patch session and pushes a start descriptor. undoableActionAdded pushes
 * one update per action into sessions that already have an open patch session. commandFinished
 * pushes an update with the mapped group id and a finish descriptor, then closes the session.
 * undoRedoPerformed wraps an undo or redo in its own start/finish pair, but only when
 * backend-first undo is supported, which isBackendFirstUndoSupported never reports; the companion
 * object decodes and caches the session and command name fragments.
 */
package com.jetbrains.rdserver.undo

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.impl.UndoableActionType
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId
import com.intellij.openapi.editor.actions.EditorActionUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdCmdGroupId
import com.jetbrains.rd.ide.model.RdCmdItem
import com.jetbrains.rd.ide.model.RdDelGroupId
import com.jetbrains.rd.ide.model.RdDocGroupId
import com.jetbrains.rd.ide.model.RdEdtGroupId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdIntGroupId
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorFinish
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorStart
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorUpdate
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchUndoableActionUpdate
import com.jetbrains.rd.ide.model.RdStringGroupId
import com.jetbrains.rd.ide.model.RdTrnspGroupId
import com.jetbrains.rd.ide.model.RdUndoGroupId
import com.jetbrains.rd.platform.getOrCreateRdProjectId
import com.jetbrains.rdserver.editors.getTextControlId
import com.jetbrains.rdserver.requests.BackendPatchEngineHost
import com.jetbrains.rdserver.requests.getEngine
import com.jetbrains.rdserver.vfs.bind

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.annotations.ApiStatus

/**
 * Listens to undo events via [UndoSpy] and reports them to the patch engines of the remote client sessions.
 * @see UndoSpy
 */
@ApiStatus.Experimental
class BackendUndoSpy(private val project: Project) : UndoSpy {

  /**
   * Called when undo or redo action is performed.
   *
   * @param project ide project
   * @param editor editor on which undo or redo operation is performed
   * @param isUndo true if undo is performed, false if redo.
   */
  override fun undoRedoPerformed(project: Project?, editor: FileEditor?, isUndo: Boolean) {

    // Events for any other project, including a null project, are ignored, since the spy holds a
    // single project.
    if (this.project != project)
      return

    // check that backend-first undo is enabled
    if (!isBackendFirstUndoSupported()) {
      // isBackendFirstUndoSupported always returns false, so every call that passes the project
      // check returns here.
      return
    }

    // skip undo/redo requested by the frontend
    if (undoManager().isFrontendRequestProcessing())
      return

    // get the textControlId of the editor
    val textControlId = (editor as? TextEditor)?.editor?.getTextControlId()
    // A non-text editor, or a text editor without a control id, aborts; with a null editor the id
    // stays null and the undo is sent as RdUndoGroupId(null, isUndo).
    if (editor != null && textControlId == null)
      return

    // get project id
    val projectId = project.getOrCreateRdProjectId()

    // start and finish a patch session for the undo/redo operation
    withStartSession(decryptString(1091600156, 1091579411, 35048024706487L.toInt())) { session ->
      pushChange(session, RdCmdItem(
        RdPatchCmdDescriptorStart("", RdUndoGroupId(textControlId, isUndo), projectId)
      ))
      // Start and finish are pushed together right after the session opens, so the undo or redo
      // appears as one command with no actions inside it.
      pushChange(session, RdCmdItem(
        RdPatchCmdDescriptorFinish(projectId)
      ))
    }

    // close the current session
    withCloseSession(decryptString(1091600157, -1091571027, 35048024706487L.toInt())) {}
  }

  /**
   * Called when command is started and sends an RdPatchCmdDescriptorStart to the PatchEngine.
   *
   * @param project ide project
   * @param undoConfirmationPolicy confirmation policy for the command
   */
  override fun commandStarted(project: Project?, undoConfirmationPolicy: UndoConfirmationPolicy) {
    if (this.project != project)
      return

    // Command notifications are dropped while a backend-first undo or redo runs, so the undo is
    // not recorded as a new command.
    if (isUndoRedoBackendFirstInProgress())
      return

    // A command without a name yields an empty string, so the concatenated session and descriptor
    // names never contain null.
    val commandName = CommandProcessor.getInstance().currentCommandName ?: ""
    withStartSession(decryptString(-412726437, -412735239, 446263867892L.toInt()) + commandName) { session ->
      val projectId = project.getOrCreateRdProjectId()
      // Transparent actions get the transparent group at start; other commands start with a null
      // group, and the real group is sent in commandFinished's update, once commandGroupId is
      // known.
      val groupId = if (CommandProcessor.getInstance().isUndoTransparentActionInProgress) RdTrnspGroupId() else null
      pushChange(session, RdCmdItem(RdPatchCmdDescriptorStart(decryptString(766380778, 766399198, 118335705348173L.toInt()) + commandName, groupId, projectId)))
    }
  }

  /**
   * Called when command is finished. Sends a RdPatchCmdDescriptorUpdate and RdPatchCmdDescriptorFinish to the PatchEngine.
   *
   * @param project ide project
   * @param commandName name of the command
   * @param commandGroupId Id of the command group
   * @param isTransparent true if the command is transparent
   */
  override fun commandFinished(project: Project?, commandName: String?, commandGroupId: Any?, isTransparent: Boolean) {
    if (this.project != project)
      return

    if (isUndoRedoBackendFirstInProgress())
      return

    // The session is closed under the processor's current command name, while the update carries
    // the commandName parameter, so the two names come from different sources.
    val currentCommandName = CommandProcessor.getInstance().currentCommandName
    withCloseSession(decryptString(1734719297, -1734732945, 78509441926633L.toInt()) + currentCommandName) { session ->
      pushChange(session, RdCmdItem(RdPatchCmdDescriptorUpdate(decryptString(-1928939257, 1928950069, 47109567335334L.toInt()) + commandName, getGroupId(session, commandGroupId, isTransparent), project.getOrCreateRdProjectId())))
      // The finish descriptor lands in the session that withCloseSession closes right after this
      // block returns.
      pushChange(session, RdCmdItem(
        RdPatchCmdDescriptorFinish(project.getOrCreateRdProjectId()),
      ))
    }
  }

  /**
   * Called when undoable action is added and sends an RdPatchUndoableActionUpdate to the PatchEngine.
   *
   * @param project ide project
   * @param action undoable action
   * @param type type of undoable action
   */
  override fun undoableActionAdded(project: Project?, action: UndoableAction, type: UndoableActionType) {
    if (this.project != project)
      return

    // skip while a backend-first undo/redo is in progress
    if (isUndoRedoBackendFirstInProgress())
      return

    // Only sessions whose engine already has a current patch session, as opened by commandStarted,
    // receive the action.
    withSession { session ->
      val actionFiles: List<RdFileId>? =
        action.affectedDocuments?.mapNotNull { getFileId(session, it) }?.toList()

      // actions whose documents have no file id in the session are not reported
      if (actionFiles?.isEmpty() == true) {
        return@withSession
      }

      // When affectedDocuments is null the list stays null and the update is still sent. For
      // example, two documents with one resolvable file id give a one-element list, while none
      // resolvable give an empty list and nothing is sent.
      pushChange(
        session,
        RdCmdItem(
          RdPatchUndoableActionUpdate(type.toString(),
                                      actionFiles,
                                      action.isGlobal,
                                      project.getOrCreateRdProjectId()))
      )
    }
  }

  /**
   * Merger flushes produce no patch item, so this override does nothing.
   */
  override fun commandMergerFlushed(project: Project?) {
  }

  // Resolves the file id of the referenced document for the given session.
  private fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId? {
    return undoManager().getFileId(session, docRef)
  }

  /**
   * Maps a command group object to its wire form: transparency wins over any group, and the two
   * editor constants are matched by identity before the type checks. For example, "abc" becomes
   * RdStringGroupId("abc"), 42 becomes RdIntGroupId(42), and a DocCommandGroupId or unknown object
   * becomes null.
   */
  private fun getGroupId(
    session: ClientAppSession,
    commandGroupId: Any?,
    isTransparent: Boolean
  ): RdCmdGroupId? {
    return if (isTransparent) RdTrnspGroupId()
    else when {
      commandGroupId === EditorActionUtil.EDIT_COMMAND_GROUP -> RdEdtGroupId()
      commandGroupId === EditorActionUtil.DELETE_COMMAND_GROUP -> RdDelGroupId()
      commandGroupId is DocCommandGroupId -> null
      commandGroupId is String -> RdStringGroupId(commandGroupId)
      commandGroupId is Int -> RdIntGroupId(commandGroupId)
      commandGroupId is Document -> getDocumentGroupId(session, commandGroupId)
      else -> null
    }
  }

  private fun getDocumentGroupId(session: ClientAppSession, document: Document): RdDocGroupId? {
    // Null is returned when the document has no backing virtual file or the file cannot be bound
    // to this session, and the group is then omitted.
    val vFile = FileDocumentManager.getInstance().getFile(document) ?: return null
    val vFileId = vFile.bind(session) ?: return null
    return RdDocGroupId(vFileId)
  }

  @Suppress("SameParameterValue")
  private fun withStartSession(name: String, block: (ClientAppSession) -> Unit) {
    // isStart is true so the block runs for every remote session even though no patch session is
    // open yet, since this call is what opens it.
    withSession(true) { session ->
      val fullName = decryptString(493457343, -493460545, 57205162900764L.toInt()) + name +
                     decryptString(493457342, 493464893, 57205162900764L.toInt()) + session.clientId
      val scope = BackendPatchEngineHost.getInstance(session).scope

      // UNDISPATCHED runs the body in the calling thread until its first suspension, so if
      // openAccumulatingSession does not suspend, the block's pushes finish before
      // withStartSession returns; otherwise they continue on the EDT with the client id in
      // context.
      scope.launch(Dispatchers.EDT + ClientId.coroutineContext(), CoroutineStart.UNDISPATCHED) {
        session.getEngine().openAccumulatingSession(true, fullName)
        block(session)
      }
    }
  }

  @Suppress("SameParameterValue")
  private fun withCloseSession(name: String, block: (ClientAppSession) -> Unit) {
    withSession {
      // The block runs before closeCurrentSession, so its pushes go into the session being closed.
      block(it)

      // The close name joins two decoded fragments with the given name and the session's client
      // id, the same pattern withStartSession uses for the open name.
      it.getEngine().closeCurrentSession(decryptString(-1718140196, 1718136685, 4284659216481L.toInt()) + name +
                                        decryptString(-1718140195, -1718131128, 4284659216481L.toInt()) + it.clientId)
    }
  }


  private fun withSession(isStart: Boolean = false,
                          block: (ClientAppSession) -> Unit) {
    // Iterates the remote client sessions of the whole application, not just those tied to this
    // project.
    ClientSessionsUtil.forEachSession(application, ClientKind.REMOTE) { session ->
      if (isStart) {
        block(session)
      } else {
        val engine = session.getEngine()
        // Without isStart, sessions with no open patch session are skipped, so updates and closes
        // without a matching start are dropped.
        if (engine.getCurrentSession() != null) {
          block(session)
        }
      }
    }
  }

  private fun pushChange(session: ClientAppSession, step: RdPatchItem) {
    // Needs an open patch session in the engine; callers reach this only inside withSession with
    // an open session or right after openAccumulatingSession.
    session.getEngine().getCurrentChangeScope().pushChange(step)
  }

  private fun isBackendFirstUndoSupported() = false
  
  /**
   * The cast throws ClassCastException if the project's UndoManager is not a BackendUndoManager.
   */
  private fun undoManager() = UndoManager.getInstance(project) as BackendUndoManager

  private fun isUndoRedoBackendFirstInProgress(): Boolean {
    // Returns before touching the undo manager, so the cast in undoManager() is not reached while
    // the feature is off.
    if (!isBackendFirstUndoSupported()) {
      return false
    }

    val undoManager = undoManager()
    return undoManager.isUndoInProgress() || undoManager.isRedoInProgress()
  }

  /**
   * Holds the encoded string table, plus a cache that decryptString fills on the first use of each
   * index.
   */
  companion object {
    // per-position masks of the encoded string table
    private val SEGMENT_MASKS = intArrayOf(48, 69, 102, 104, 120, 24, 51)

    // key bytes of the string decryption, indexed by the first character of an encrypted string
    private val KEY_TABLE = intArrayOf(
      171, 21, 73, 243, 163, 26, 197, 78, 182, 67,
      93, 251, 234, 190, 63, 224, 3, 69, 247, 50,
      110, 91, 101, 127, 38, 159, 193, 132, 33, 185,
      19, 151, 109, 252, 99, 179, 226, 116, 62, 15,
      61, 75, 235, 158, 205, 213, 139, 6, 184, 56,
      74, 141, 66, 106, 241, 212, 18, 191, 192, 20,
      7, 143, 103, 111, 222, 124, 83, 34, 211, 170,
      122, 129, 115, 128, 194, 89, 42, 173, 232, 86,
      104, 126, 168, 87, 85, 227, 210, 136, 118, 92,
      27, 31, 28, 245, 120, 58, 180, 249, 68, 230,
      108, 216, 84, 221, 65, 162, 0, 218, 233, 154,
      228, 157, 107, 71, 100, 81, 237, 133, 88, 113,
      59, 215, 187, 121, 94, 236, 14, 177, 105, 188,
      13, 44, 189, 32, 167, 165, 149, 10, 22, 98,
      8, 1, 145, 238, 152, 202, 150, 64, 112, 37,
      96, 54, 123, 80, 246, 160, 46, 148, 214, 204,
      137, 97, 172, 70, 155, 35, 53, 125, 207, 140,
      72, 2, 131, 79, 47, 242, 250, 52, 55, 231,
      102, 175, 201, 25, 45, 229, 254, 208, 209, 255,
      183, 30, 114, 39, 135, 206, 199, 119, 178, 240,
      195, 43, 23, 225, 16, 60, 153, 90, 48, 117,
      198, 130, 57, 166, 203, 156, 11, 51, 174, 217,
      76, 169, 196, 253, 200, 147, 134, 186, 223, 161,
      4, 239, 36, 219, 244, 176, 138, 9, 220, 95,
      248, 17, 24, 164, 82, 49, 41, 181, 146, 142,
      144, 29, 5, 40, 77, 12
    )

    /**
     * decryptString indexes both arrays with the same computed index, which must fall in 0..19.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings = arrayOfNulls<String>(20)

    /**
     * Reads data as segments, each one after the first prefixed by a length character, and decodes
     * each with decodeSegment. When the first chunk runs out, it switches to a second chunk with
     * its own starting length and key, and stops after that one.
     */
    init {
      val strings = arrayOfNulls<String>(20)
      var count = 0
      var data = ""
      var dataLength = data.length
      var segmentLength = 7
      var pos = -1
      var key = 107
      var lastChunk = false
      while (true) {
        pos++
        strings[count++] = decodeSegment(data.substring(pos, pos + segmentLength), key)
        pos += segmentLength
        if (pos < dataLength) {
          // each following segment is prefixed with its length
          segmentLength = data[pos].code
          continue
        }
        if (lastChunk) break
        data = ""
        dataLength = data.length
        segmentLength = 'P'.code
        pos = -1
        key = 16
        lastChunk = true
      }
      encryptedStrings = strings
    }

    /**
     * Must stay below init, because companion initializers run in text order; placed above it,
     * decryptString would read encryptedStrings before it is assigned.
     */
    private val BACKEND_COMMAND_PREFIX: String = decryptString(-1736192643, -1736200778, 91614211194819L.toInt())

    /**
     * XORs each character with the key combined with a mask that cycles every seven positions; the
     * do-while touches index 0 before checking, so the segment must not be empty.
     */
    private fun decodeSegment(segment: String, key: Int): String {
      val chars = segment.toCharArray()
      var j = 0
      do {
        chars[j] = (chars[j].code xor (key xor SEGMENT_MASKS[j % 7])).toChar()
        j++
      } while (j < chars.size)
      return String(chars).intern()
    }

    private fun decryptString(id: Int, seed: Int, salt: Int): String {
      // The low 16 bits of id, salt and a fixed constant XORed together select the slot, so
      // different id/salt pairs can map to one cached string.
      val index = (id xor salt xor 0x72ad) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The first encoded character, masked to a byte, picks the shift from KEY_TABLE before any
        // character is changed.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - shift
        // Subtracting the shift can go negative, and adding 256 brings the key back into 0..255; a
        // low byte of 10 with a shift of 30 gives -20, then 236.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          // Even and odd positions use separate running keys, which start from the low byte and
          // the second byte of seed xor salt.
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // An 8-bit right rotation by three, XORed with the decoded character, so each key
            // depends on every earlier character of its parity; for example, a key of 1 rotates to
            // 32 before the XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
