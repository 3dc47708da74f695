/*
 * Restricts which mod commands a guest client session may run by swapping any disallowed command
 * for a prebuilt error command before handing off to the base executor. The interactive and batch
 * paths both find the acting client, check whether it is a guest, then walk the command tree,
 * recursing into composites, against that path's allowlist; non-guests get the original command
 * unchanged. System-option updates are refused on both paths, and interactive conflict and option
 * dialogs depend on a registry flag. String keys come from a companion-object table filled at
 * class initialization and decoded lazily, with each slot cached after first use.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeWithMe.ClientId
import com.intellij.lang.impl.modcommand.ModCommandExecutorImpl
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModChooseAction
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModCopyToClipboard
import com.intellij.modcommand.ModCreateFile
import com.intellij.modcommand.ModDeleteFile
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModEditOptions
import com.intellij.modcommand.ModHighlight
import com.intellij.modcommand.ModMoveFile
import com.intellij.modcommand.ModNavigate
import com.intellij.modcommand.ModNothing
import com.intellij.modcommand.ModOpenUrl
import com.intellij.modcommand.ModShowConflicts
import com.intellij.modcommand.ModStartRename
import com.intellij.modcommand.ModStartTemplate
import com.intellij.modcommand.ModUpdateFileText
import com.intellij.modcommand.ModUpdateReferences
import com.intellij.modcommand.ModUpdateSystemOptions
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdserver.SplitBackendBundle

internal class RemoteModCommandExecutor : ModCommandExecutorImpl() {
  /**
   * A getter rather than a stored value, so the registry is read on every check and a changed flag
   * applies to the next command.
   */
  private val canShowDialog: Boolean
    get() = Registry.`is`(decodeString(-1349030493, 1349048975, 1349056423))

  /**
   * Built once per executor and reused as the replacement for every rejected command.
   */
  private val commandIsNotAvailable = ModCommand.error(SplitBackendBundle.message(decodeString(437258529, -437260627, -437284057)))

  /**
   * The editor, when given, decides whose session is checked; a null editor falls back to the
   * current client.
   */
  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    if (!isGuest(editor) || isAvailableForInteractive(command)) super.executeInteractively(context, command, editor)
    else super.executeInteractively(context, commandIsNotAvailable, editor)
  }

  /**
   * Used as an expression with no else branch, so it must cover every ModCommand subtype and a new
   * subtype will not compile until it is placed here. A composite passes only if every child
   * passes: a composite of ModNavigate and ModUpdateSystemOptions yields false, and the whole
   * command is replaced. An empty composite passes because all() on no elements is true.
   */
  private fun isAvailableForInteractive(command: ModCommand): Boolean = when (command) {
    is ModCompositeCommand -> command.commands().all { isAvailableForInteractive(it) }

    // Modal dialog manipulation
    is ModUpdateSystemOptions -> false
    is ModShowConflicts,
    is ModEditOptions         -> canShowDialog

    // These commands are always available via interactive execution
    is ModChooseAction,
    is ModCopyToClipboard,
    is ModOpenUrl,
    is ModCreateFile,
    is ModDeleteFile,
    is ModMoveFile,
    is ModDisplayMessage,
    is ModHighlight,
    is ModNavigate,
    is ModNothing,
    is ModStartRename,
    is ModStartTemplate,
    is ModUpdateFileText,
    is ModUpdateReferences -> true
  }

  /**
   * No editor is passed here, so the guest check always uses the current client.
   */
  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult {
    if (!isGuest() || isAvailableForBatch(command)) return super.executeInBatch(context, command)
    else return super.executeInBatch(context, commandIsNotAvailable)
  }

  /**
   * Unlike the interactive list, conflict display and option editing are allowed here without
   * consulting the registry flag.
   */
  private fun isAvailableForBatch(command: ModCommand): Boolean = when (command) {
    is ModCompositeCommand -> command.commands().all { isAvailableForBatch(it) }

    is ModUpdateSystemOptions -> false
    is ModShowConflicts,
    is ModChooseAction,
    is ModCopyToClipboard,
    is ModOpenUrl,
    is ModCreateFile,
    is ModDeleteFile,
    is ModMoveFile,
    is ModDisplayMessage,
    is ModHighlight,
    is ModNavigate,
    is ModNothing,
    is ModStartRename,
    is ModStartTemplate,
    is ModUpdateFileText,
    is ModEditOptions,
    is ModUpdateReferences -> true
  }

  /**
   * A client with no app session counts as non-guest, so its commands run unrestricted.
   */
  private fun isGuest(editor: Editor? = null): Boolean {
    val clientId = editor?.let { ClientEditorManager.getClientId(it) } ?: ClientId.current
    val appSession = ClientSessionsManager.getAppSession(clientId) ?: return false
    return appSession.isGuest
  }

  // Encoded string table and its lazy decoder
  companion object {
    /**
     * Per-position masks, cycled every seven characters by unpackStrings.
     */
    private val CHAR_KEYS = intArrayOf(20, 80, 113, 74, 117, 42, 24)

    /**
     * Indexed by the low byte of an entry's first character to get the base subtracted from both
     * starting keys in decodeString.
     */
    private val SEED_TABLE = intArrayOf(
      31, 122, 73, 92, 48, 121, 127, 143, 199, 182, 145, 168, 142, 75, 27, 176,
      1, 63, 118, 153, 224, 6, 220, 22, 123, 112, 80, 65, 157, 216, 26, 128,
      189, 71, 126, 62, 59, 181, 179, 207, 37, 125, 222, 225, 146, 138, 240, 54,
      119, 155, 120, 35, 158, 116, 58, 211, 251, 3, 178, 82, 242, 55, 43, 210,
      105, 30, 103, 100, 85, 36, 50, 163, 217, 234, 191, 90, 144, 164, 9, 74,
      244, 39, 84, 76, 237, 195, 57, 44, 17, 203, 246, 171, 250, 86, 134, 78,
      136, 169, 239, 2, 243, 25, 88, 245, 194, 56, 165, 0, 174, 40, 4, 232,
      8, 253, 91, 212, 53, 108, 60, 96, 148, 47, 141, 32, 167, 149, 218, 223,
      95, 15, 192, 147, 132, 101, 38, 97, 252, 159, 205, 5, 98, 104, 135, 209,
      29, 166, 193, 185, 231, 70, 247, 150, 102, 160, 177, 52, 151, 79, 180, 72,
      184, 219, 51, 254, 115, 226, 190, 45, 93, 235, 236, 19, 111, 161, 162, 77,
      49, 20, 117, 214, 23, 61, 110, 213, 170, 202, 113, 83, 208, 18, 114, 200,
      106, 133, 204, 215, 156, 228, 187, 172, 64, 230, 221, 154, 7, 24, 13, 69,
      11, 107, 233, 12, 229, 34, 188, 175, 42, 46, 249, 109, 131, 94, 137, 196,
      14, 238, 68, 152, 140, 41, 99, 10, 67, 206, 197, 198, 186, 241, 87, 16,
      130, 66, 28, 248, 183, 227, 89, 129, 21, 173, 201, 81, 33, 139, 255, 124
    )

    /**
     * Both arrays share slot numbers; the second caches decoded results.
     */
    private val encodedStrings = arrayOfNulls<String>(11)
    private val decodedStrings = arrayOfNulls<String>(11)

    init {
      val count = unpackStrings("", 26, 22, 0)
      // Starts at the slot count returned by the first call, so the two calls fill consecutive
      // slots.
      unpackStrings("", 19, 58, count)
    }

    // Splits length-prefixed chunks out of the packed data and unmasks each one
    private fun unpackStrings(data: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = data.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor CHAR_KEYS[i % 7])).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        pos += length
        if (pos >= data.length) return count
        length = data[pos].code
        pos++
      }
    }

    /**
     * Even and odd positions use separate running keys, each starting as a byte of charKey xor
     * seed minus the base, wrapped into 0..255: base 200 and low byte 50 give -150, then 106.
     */
    private fun decodeString(slotKey: Int, charKey: Int, seed: Int): String {
      val slot = (slotKey xor seed xor 0xffff9a06.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      // A slot that unpackStrings never filled throws NullPointerException here.
      val chars = encodedStrings[slot]!!.toCharArray()
      val base = SEED_TABLE[chars[0].code and 0xff]
      val mixed = charKey xor seed
      var evenKey = (mixed and 0xff) - base
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - base
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Rotates the key right by three bits within a byte, then mixes in the just-decoded
          // character: key 0x12 becomes 0x42 xor that character.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
