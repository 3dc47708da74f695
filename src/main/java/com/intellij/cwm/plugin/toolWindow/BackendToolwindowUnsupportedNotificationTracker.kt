/*
 * Puts a warning panel into the header of each tool window whose backend mode is unsupported while
 * the project has followers, and takes it out again once the followers are gone. The init block
 * sets up three subscriptions: a listener for windows shown later, a followers watcher that sweeps
 * all registered windows on each transition, and a session-disabled handler. Closing a panel
 * stores KEY on the decorator, and addNotification honours that flag. The key name and message
 * keys come from decodeString, which caches each result by slot.
 */
package com.intellij.cwm.plugin.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.whenFalse
import com.jetbrains.rdserver.toolWindow.BackendToolWindowModeProvider

/**
 * Tracks tool windows being shown while the session has followers.
 * If a tool window is unsupported on the backend, an [EditorNotificationPanel] is shown in its header.
 *
 * Closing the notification hides it for that tool window until the session is disabled.
 */
class BackendToolwindowUnsupportedNotificationTracker(val project: Project) {
  companion object {
    // Mask applied to the packed string data, indexed by char position modulo 7
    private val PACK_PATTERN = intArrayOf(46, 105, 46, 40, 71, 62, 119)

    // Initial key shift, indexed by the low byte of a packed string's first char
    private val SHIFT_TABLE = intArrayOf(
      139, 80, 215, 180, 208, 181, 42, 159, 128, 25,
      126, 34, 164, 228, 238, 244, 32, 56, 178, 221,
      125, 168, 21, 199, 242, 18, 219, 26, 151, 152,
      3, 2, 23, 9, 172, 64, 65, 24, 12, 87,
      101, 232, 150, 92, 51, 169, 76, 234, 177, 69,
      249, 247, 248, 112, 201, 166, 163, 95, 204, 74,
      197, 7, 118, 140, 73, 142, 123, 48, 40, 144,
      196, 189, 100, 192, 216, 145, 188, 176, 96, 20,
      116, 0, 143, 114, 37, 255, 136, 58, 185, 13,
      184, 214, 19, 210, 46, 105, 243, 107, 5, 147,
      115, 251, 154, 122, 245, 120, 209, 28, 182, 175,
      213, 55, 200, 127, 83, 137, 235, 222, 190, 156,
      35, 10, 191, 22, 223, 153, 226, 148, 78, 93,
      119, 160, 89, 158, 183, 27, 17, 54, 171, 110,
      217, 135, 231, 97, 227, 206, 133, 253, 174, 52,
      14, 86, 218, 15, 36, 39, 71, 195, 254, 131,
      205, 187, 239, 30, 41, 106, 252, 207, 82, 88,
      53, 241, 61, 130, 45, 111, 237, 179, 68, 212,
      75, 225, 81, 91, 67, 220, 90, 240, 50, 47,
      1, 59, 84, 99, 38, 236, 132, 233, 60, 113,
      49, 31, 230, 79, 129, 211, 229, 124, 157, 198,
      224, 33, 43, 94, 104, 203, 155, 8, 102, 4,
      149, 63, 194, 72, 193, 29, 121, 57, 77, 98,
      173, 103, 70, 62, 109, 186, 6, 170, 167, 250,
      108, 141, 202, 11, 66, 44, 16, 162, 161, 246,
      165, 85, 134, 138, 117, 146
    )

    /**
     * Declaration order matters here: KEY's initializer calls decodeString, which reads this array
     * and decodedStrings, so both must be declared before KEY.
     */
    private val packedStrings: Array<String?> = unpackStrings()
    /**
     * Cache of decoded results, indexed by the same slot as packedStrings; both hold eight
     * entries.
     */
    private val decodedStrings = arrayOfNulls<String>(8)

    // Marks a decorator whose notification was closed by the user
    val KEY: Key<Boolean> = Key.create<Boolean>(decodeString(-696243840 - -630, 696243840 - 12756, 12984382389826L.toInt()))

    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(8)
      var count = 0
      count = unpackBlob("", 7, 105, strings, count)
      unpackBlob("", 30, 78, strings, count)
      return strings
    }

    // A blob is a sequence of segments, each one followed by the length of the next
    private fun unpackBlob(blob: String, firstLength: Int, mask: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      // Starts at -1 so the first increment lands on 0; later increments step past the char that
      // held the segment length.
      var pos = -1
      while (true) {
        pos++
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          // Each char is XORed with mask combined with the pattern entry for its position modulo
          // 7.
          chars[j] = (chars[j].code xor (mask xor PACK_PATTERN[j % 7])).toChar()
        }
        into[count++] = String(chars).intern()
        pos += length
        // Returns the next free slot, so a second call continues filling after the first blob's
        // strings.
        if (pos >= blob.length) return count
        length = blob[pos].code
      }
    }

    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // The slot is id XOR key XOR a fixed constant, cut to the low 16 bits; it must fall in 0..7
      // or the array access throws.
      val slot = (id xor key xor 0xffffd5b2.toInt()) and 0xffff
      // A cached slot returns at once, so each string is decoded only once.
      decodedStrings[slot]?.let { return it }
      val chars = packedStrings[slot]!!.toCharArray()
      // The low byte of the first packed char selects the starting shift from SHIFT_TABLE.
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      // Even positions start from the low byte of seed xor key, odd positions from the next byte,
      // each minus shift and wrapped into 0..255. For example, a low byte of 10 with shift 25
      // gives -15 + 256 = 241.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // After decoding a char, the key is rotated right by 3 within 8 bits and XORed with that
          // decoded char, so each output depends on every earlier char of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  /**
   * Any follower at all means notices are wanted.
   */
  private fun hasFollowers(): Boolean = !UserManager.getInstance(project).followers.isEmpty()

  /**
   * A separate subclass lets the code recognise its own panel in a header by type.
   */
  private class MyNotification : EditorNotificationPanel(JBUI.CurrentTheme.Validator.warningBackgroundColor())

  private fun addNotification(toolWindow: ToolWindow) {
    // Skips windows whose content is not created yet, non-Ex windows and other decorator types.
    if (toolWindow.contentManagerIfCreated == null) return
    val toolWindow = toolWindow as? ToolWindowEx ?: return
    val decorator = toolWindow.decorator as? InternalDecoratorImpl ?: return
    if (ClientProperty.get(decorator, KEY) == true) return
    // Only an empty header gets the panel, so an existing header component is never replaced.
    if (decorator.headerComponent == null) {
      val notification = MyNotification().apply {
        text = CodeWithMeBackendBundle.message(decodeString(-844090800 - 10042, 844090800 + 11623, 119315035578022L.toInt()))
        toolTipText = CodeWithMeBackendBundle.message(decodeString(-844090800 - 10041, 844090800 + 7936, 119315035578022L.toInt()))
        // Acts only if the header still holds this kind of panel. It then marks the decorator so
        // neither path adds the panel again until sessionEnabled turns false.
        setCloseAction {
          (decorator.headerComponent as? MyNotification)?.run {
            ClientProperty.put(decorator, KEY, true)
            decorator.headerComponent = null
          }
        }
      }
      decorator.headerComponent = notification
    }
  }

  private fun removeNotification(toolWindow: ToolWindow) {
    if (toolWindow.contentManagerIfCreated == null) return
    val toolWindow = toolWindow as? ToolWindowEx ?: return
    val decorator = toolWindow.decorator as? InternalDecoratorImpl ?: return
    // Leaves other header components alone. KEY is not touched, so a closed state survives
    // follower changes.
    if (decorator.headerComponent !is MyNotification) return
    decorator.headerComponent = null
  }

  init {
    val connection = project.messageBus.connect()
    // Requires a local project session when the tracker is built; without one, !! throws.
    val session = ClientSessionsManager.getProjectSession(project, ClientId.localId)!!
    connection.subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      override fun toolWindowShown(toolWindow: ToolWindow) {
        // Covers windows shown later. Windows already visible when followers appear are handled by
        // the sweep below.
        if (!hasFollowers()) return
        val mode = BackendToolWindowModeProvider.getBackendToolWindowMode(toolWindow.id, session)
        if (mode.isUnsupported)
          addNotification(toolWindow)
      }
    })
    // isShown makes each sweep run once per transition. Further follower changes while followers
    // remain do not sweep again, and the removal sweep runs only after an add sweep.
    var isShown = false
    // Runs on every change to the followers collection for the project's lifetime.
    UserManager.getInstance(project).followers.advise(project.lifetime) {
      if (hasFollowers()) {
        if (!isShown) {
          isShown = true
          val toolWindowManager = ToolWindowManager.getInstance(project)
          for (toolWindowId in toolWindowManager.toolWindowIds) {
            val toolWindow = toolWindowManager.getToolWindow(toolWindowId) ?: continue
            val mode = BackendToolWindowModeProvider.getBackendToolWindowMode(toolWindowId, session)
            if (mode.isUnsupported)
              addNotification(toolWindow)
          }
        }
      }
      else {
        if (isShown) {
          isShown = false
          val toolWindowManager = ToolWindowManager.getInstance(project)
          for (toolWindowId in toolWindowManager.toolWindowIds) {
            val toolWindow = toolWindowManager.getToolWindow(toolWindowId)
            if (toolWindow != null)
              removeNotification(toolWindow)
          }
        }
      }
    }

    val userManager = UserManager.getInstance(project)
    // When the session turns off, the KEY flag is cleared from every created decorator, so panels
    // the user closed can appear again in a later session. Headers themselves are cleared only by
    // the followers branch.
    userManager.sessionEnabled.whenFalse(project.lifetime) {
      val toolWindowManager = ToolWindowManager.getInstance(project)
      for (toolWindowId in toolWindowManager.toolWindowIds) {
        val toolWindow = toolWindowManager.getToolWindow(toolWindowId) ?: continue
        if (toolWindow.contentManagerIfCreated == null) continue
        (toolWindow as? ToolWindowEx)?.decorator?.let { decorator -> (decorator as? InternalDecoratorImpl)?.let {
          ClientProperty.remove(it, KEY)
        }}
      }
    }
  }
}
