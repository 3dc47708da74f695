/*
 * Builds a remote popup-menu model for the intention actions cached for one editor and client
 * session, then serves the client's later execute, preview and submenu-expand requests, which
 * arrive as integer item ids. Each converted action gets an id from a counter shared by every
 * menu, and the id is recorded in this menu's maps. The request handlers resolve ids through those
 * maps, so createModel has to run before any request can succeed. Execute and preview both check
 * the lifetime, disposal and dumb mode, then read the editor's PSI file with documents committed
 * before invoking or previewing the action.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewComputable
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.util.Iconable
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdDefaultPopupWindowContext
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.ide.model.popups.RdPopupMenuModelItems
import com.jetbrains.ide.model.popups.RdPopupSubmenuModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.getStringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.toRichAttributedText
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper

import com.intellij.openapi.diagnostic.logger
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.Icon

/**
 * One instance backs one shown menu: the maps are filled while models are built and read by later
 * requests, and no entries are ever removed from them.
 */
internal class AltEnterMenu(private val session: ClientProjectSession, private val editor: Editor) {

  /**
   * Holds only top-level items from CachedIntentions, which carry optionActions and fixOffset; ids
   * of option actions and children are never put here.
   */
  private val itemsById = mutableMapOf<Int, IntentionActionWithTextCaching>()

  /**
   * Holds every id handed out, including top-level items, option actions and nested children, so
   * any visible item can be executed or previewed.
   */
  private val actionsById = mutableMapOf<Int, IntentionAction>()

  fun createModel(lifetime: Lifetime, cachedIntentions: CachedIntentions): RdPopupMenuModel {
    val model = RdPopupMenuModel(emptyList(), RdDefaultPopupWindowContext(), null, true, true)
    // Converting the items fills both maps as a side effect, which is why this runs before the
    // handlers that receive those ids are attached.
    model.items.set(RdPopupMenuModelItems(convertItems(cachedIntentions, session), 0, 0))
    model.executeItem.setSuspendPreserveClientId(handler = AltEnterMenuExecuteItemClosure(this))
    model.previewItem.setSuspendPreserveClientId(handler = AltEnterMenuPreviewItemClosure(this))
    // A submenu is built only when the client asks for one, and it re-converts the item's
    // optionActions, so every expansion assigns fresh ids to the same actions.
    model.expandSubmenu.viewNotNull(lifetime) { submenuLifetime, expandRequest ->
      val intention = itemsById[expandRequest.expandedItem]
      // The id is missing here when it belongs to an option or child item, because those are not
      // in itemsById, and also when it is unknown.
      if (intention == null) {
        LOG.debug(decodeString(-887390299, -887409925, 887393435) + expandRequest.expandedItem)
        return@viewNotNull
      }
      LOG.debug(decodeString(-887390277, -887417945, 887393435) + expandRequest.expandedItem)
      val submenu = RdPopupSubmenuModel(null, true, true)
      submenu.items.set(RdPopupMenuModelItems(convertItems(intention.optionActions, session), 0, 0))
      submenu.executeItem.setSuspendPreserveClientId(handler = AltEnterMenuExecuteSubmenuItemClosure(this))
      // The submenu is marked prepared before it is handed to the request, so the client only sees
      // it once its items and handler are set.
      submenu.isPrepared.set(true)
      expandRequest.submenu.set(submenu)
    }
    model.isPrepared.set(true)
    return model
  }

  /**
   * Returns true when the id is unknown or the menu, project or editor is gone. It returns false
   * when the action can't run in the current dumb mode or no PSI file is found. Otherwise it
   * returns the helper's result for the invocation.
   */
  internal suspend fun executeItem(lifetime: Lifetime, id: Int): Boolean {
    val action = actionsById[id] ?: return true
    // Hints are hidden before the disposal checks, so they close even when the request then
    // returns early.
    HintManager.getInstance().hideAllHints()

    // A closed menu, project or editor counts as handled
    if (lifetime.isNotAlive || session.project.isDisposed || editor.isDisposed) return true
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return false

    // Waiting for committed documents makes the PSI file match the editor text the action will
    // work on.
    val file = constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      PsiUtilBase.getPsiFileInEditor(editor, session.project)
    } ?: return false
    return BackendFeelLuckyUiHelper.getInstance(session.appSession)
      .executeWithUiInteractionMarker(IntentionActionFeelLuckyUiMarker.createToken(action)) {
        // Once invocation starts it runs inside a non-cancelable section, so cancellation can't
        // interrupt the action partway through.
        Cancellation.withNonCancelableSection().use {
          ShowIntentionActionsHandler.chooseActionAndInvoke(file, editor, action, action.text)
        }
      }
  }

  /**
   * Uses the same guards as executeItem, but every failure, including an unknown id or a missing
   * file, yields null.
   */
  internal suspend fun previewItem(lifetime: Lifetime, id: Int): RdIntentionPreviewInfo? {
    val action = actionsById[id] ?: return null
    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive || session.project.isDisposed || editor.isDisposed) return null
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return null

    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      val file = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@constrainedReadAction null
      // Falls back to -1 for ids from submenus or children, since only top-level items have a
      // cached fixOffset.
      val fixOffset = itemsById[id]?.fixOffset ?: -1
      val info = IntentionPreviewComputable(session.project, action, file, editor, fixOffset).call()
      // A null conversion is logged at trace level with the preview's class, and the message is
      // only built when tracing is enabled.
      info.toRd().also { result ->
        if (result == null) {
          if (LOG.isTraceEnabled) {
            LOG.trace(decodeString(33713484, -33688550, -33710480) + info.javaClass.simpleName +
                      decodeString(33713485, -33708352, -33710480) + info)
          }
        }
      }
    }
  }

  /**
   * Keeps the order of allActions, and each item's icon and kind are looked up from the same
   * CachedIntentions.
   */
  private fun convertItems(cachedIntentions: CachedIntentions, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    return cachedIntentions.allActions.filter { isSupported(it.action, session) }.map {
      convertItem(it, cachedIntentions.getIcon(it), cachedIntentions.getKind(it), session)
    }
  }

  /**
   * The first matching category wins in the order listed. For example, an action present in both
   * intentions and gutters is reported as Intention.
   */
  private fun CachedIntentions.getKind(action: IntentionActionWithTextCaching): RdPopupMenuItemKind = when (action) {
    in errorFixes -> RdPopupMenuItemKind.ErrorFix
    in inspectionFixes -> RdPopupMenuItemKind.InspectionFix
    in intentions -> RdPopupMenuItemKind.Intention
    in gutters -> RdPopupMenuItemKind.Gutter
    in notifications -> RdPopupMenuItemKind.Notification
    else -> RdPopupMenuItemKind.Other
  }

  private fun IntentionAction.getPriority(): RdPopupMenuItemPriority? {
    // Unwrapping lets a delegate that wraps a PriorityAction still report the wrapped priority.
    // Actions without a priority map to null.
    val action = IntentionActionDelegate.unwrap(this)
    if (action !is PriorityAction) return null
    return when (action.priority) {
      PriorityAction.Priority.TOP -> RdPopupMenuItemPriority.TOP
      PriorityAction.Priority.HIGH -> RdPopupMenuItemPriority.HIGH
      PriorityAction.Priority.NORMAL -> RdPopupMenuItemPriority.NORMAL
      PriorityAction.Priority.LOW -> RdPopupMenuItemPriority.LOW
      PriorityAction.Priority.BOTTOM -> RdPopupMenuItemPriority.BOTTOM
    }
  }

  private fun convertItem(item: IntentionActionWithTextCaching, icon: Icon?, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    // The counter is shared by all menus and starts at 0, so ids begin at 1 and are not reused
    // within the process.
    val id = idCounter.incrementAndGet()
    itemsById[id] = item
    actionsById[id] = item.action
    return doConvertItem(item.action, id, icon, item.optionActions, kind, session)
  }

  private fun tryGetActionId(intention: IntentionAction): String? {
    // Only intentions that are also AnActions can have a registered action id. Anything else
    // yields null.
    return if (intention is AnAction) {
      ActionManager.getInstance().getId(intention)
    }
    else null
  }

  private fun isSupported(action: IntentionAction, projectSession: ClientProjectSession): Boolean {
    return when {
      // A controller session sees every action. Other sessions see everything except
      // RunInspectionIntention.
      projectSession.isController -> true
      else -> {
        when (action) {
          is RunInspectionIntention -> false
          else -> true
        }
      }
    }
  }

  private fun convertItems(intentions: List<IntentionAction>, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    // This overload converts option actions and nested children with an empty child list, so the
    // nesting stops one level below a top-level item.
    return intentions.filter { isSupported(it, session) }.map { convertItem(it, emptyList(), session) }
  }

  private fun convertItem(intention: IntentionAction, children: List<IntentionAction>, session: ClientProjectSession): RdPopupMenuModelItem {
    // Only actions implementing Iconable get an icon, requested with flags 0.
    val icon = (intention as? Iconable)?.getIcon(0)
    val id = idCounter.incrementAndGet()
    actionsById[id] = intention
    return doConvertItem(intention, id, icon, children, RdPopupMenuItemKind.Other, session)
  }

  private fun doConvertItem(
    intention: IntentionAction,
    itemId: Int,
    icon: Icon?,
    children: List<IntentionAction>,
    kind: RdPopupMenuItemKind,
    session: ClientProjectSession
  ): RdPopupMenuModelItem {
    // Actions that implement CustomizableIntentionAction pass on their icon, selectability,
    // submenu and tooltip settings. Other actions send null.
    val customizedAction = intention as? CustomizableIntentionAction
    val customizedProperties = if (customizedAction != null) {
      RdCustomizableIntentionActionProperties(
        customizedAction.isShowIcon, customizedAction.isSelectable, customizedAction.isShowSubmenu, customizedAction.tooltipText
      )
    }
    else null

    // The children are converted eagerly, so a top-level item's option actions get ids here as
    // well as on each later submenu expansion.
    return RdPopupMenuModelItem(
      itemId,
      icon?.toModel(),
      null,
      intention.text.toRichAttributedText(),
      IntentionActionWithTextCaching.getShortcutSet(intention)?.let { getStringPresentation(it)?.firstOrNull() }
        ?.toRichAttributedText(),
      tryGetActionId(intention),
      null,
      null,
      false,
      true,
      children.isNotEmpty(),
      false,
      convertItems(children, session),
      kind,
      intention.getPriority(),
      customizedProperties
    )
  }

  companion object {
    private val LOG = logger<AltEnterMenu>()
    private val idCounter = AtomicInteger()

    // Per-position keys for unpacking the encoded string table
    private val CHUNK_KEYS = intArrayOf(126, 1, 13, 6, 27, 88, 116)

    // Key offsets selected by the first character of an encoded string
    private val SHIFT_TABLE = intArrayOf(
      3, 244, 22, 211, 25, 14, 7, 110, 133, 136, 112, 152, 202, 60, 142, 235,
      180, 206, 19, 227, 91, 28, 193, 190, 37, 107, 27, 189, 185, 175, 32, 176,
      56, 198, 113, 177, 77, 164, 54, 153, 205, 30, 42, 124, 52, 167, 135, 98,
      95, 109, 85, 222, 187, 12, 147, 68, 84, 51, 115, 92, 137, 94, 201, 161,
      144, 239, 6, 69, 238, 15, 17, 166, 93, 82, 125, 246, 79, 223, 76, 120,
      121, 225, 157, 31, 212, 224, 253, 16, 172, 90, 229, 129, 44, 47, 71, 75,
      29, 165, 151, 119, 53, 159, 48, 102, 34, 64, 160, 143, 242, 154, 118, 96,
      215, 149, 188, 108, 0, 232, 74, 248, 21, 24, 99, 132, 39, 43, 220, 117,
      173, 41, 35, 236, 196, 156, 130, 221, 210, 231, 230, 249, 45, 61, 9, 158,
      67, 73, 10, 243, 62, 182, 38, 20, 209, 171, 50, 8, 146, 88, 219, 128,
      178, 13, 87, 250, 122, 241, 197, 245, 216, 126, 203, 89, 18, 57, 100, 200,
      81, 36, 106, 213, 83, 254, 26, 40, 170, 168, 2, 1, 4, 228, 139, 105,
      191, 199, 145, 192, 97, 49, 23, 65, 233, 59, 217, 184, 55, 138, 72, 70,
      131, 252, 207, 186, 218, 240, 58, 181, 174, 234, 150, 33, 251, 162, 214, 86,
      183, 195, 114, 66, 208, 134, 103, 123, 163, 5, 140, 80, 169, 179, 116, 194,
      11, 155, 255, 237, 46, 111, 226, 127, 78, 247, 148, 63, 141, 104, 204, 101
    )

    /**
     * Filled once when the companion object initializes. decodeString reads entries from it by
     * index.
     */
    private val encodedStrings: Array<String?> = loadEncodedStrings()

    /**
     * Cache with one slot per entry of the 20-entry table, filled lazily by decodeString.
     */
    private val decodedStrings = arrayOfNulls<String>(20)

    // Splits the two length-prefixed data blocks into the encoded string table
    private fun loadEncodedStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(20)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 7
      var key = 98
      var lastBlock = false
      var offset = -1
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var position = 0
        do {
          chars[position] = (chars[position].code xor (key xor CHUNK_KEYS[position % 7])).toChar()
          position++
        } while (position < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < dataLength) {
          chunkLength = data[offset].code
          continue
        }
        if (lastBlock) break
        data = ""
        dataLength = data.length
        chunkLength = 31
        key = 35
        lastBlock = true
        offset = -1
      }
      return strings
    }

    // Decodes one entry of the string table on first use and caches it
    private fun decodeString(indexKey: Int, streamKey: Int, methodKey: Int): String {
      // The index comes from xoring the first and third keys with a constant and masking it to 16
      // bits. It has to land in 0..19, or the array access throws.
      val index = (indexKey xor methodKey xor 0xfffff32e.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The shift is chosen by the still-encoded first character, because it is read before the
      // loop changes that character.
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixedKey = streamKey xor methodKey
      // Even and odd positions each use their own running key, taken from the low and the next
      // byte of streamKey xor methodKey, minus the shift and wrapped into 0..255.
      var evenKey = (mixedKey and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // After each character, the key is rotated right by 3 within 8 bits and xored with the
          // new character. For example, key 0x01 rotates to 0x20.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // The interned result is cached, so later calls with the same index return it without
      // decoding again.
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
