/*
 * Converts incoming Lx client events (key, mouse, input method, window) into AWT events for a
 * given target window and dispatches them through the IDE event queue. Before dispatch, it brings
 * the AWT side in line: focused-window state for window events, pointer tracking and cursor for
 * mouse events, and an optional one-character selection for input method events. Window references
 * inside window events are resolved to real windows through focus, host-service and popup lookups.
 * Log and error texts come from an encoded table that is decoded on first use and then cached.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE") // JDK-internal AWT/Swing classes: kotlinc has no --add-exports
package com.jetbrains.rdserver.lux.util

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.impl.FocusManagerImpl
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.platform.impl.toolkit.IdeToolkit
import com.intellij.util.application
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxPopupWindowRef
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.platform.codeWithMe.lux.util.fromLx
import com.jetbrains.rdserver.lux.awt.peer.LuxWindowPeer
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull
import sun.awt.AWTAccessor
import java.awt.AWTEvent
import java.awt.Window
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent
import javax.swing.text.JTextComponent

/**
 * Stateless apart from the lazily filled string cache, so callers share one instance and invoke
 * only convertAndDispatchLxEvent.
 */
@Suppress("UnstableApiUsage")
object UnattendedHostEventHelper {

  private val logger: Logger = Logger.getInstance(UnattendedHostEventHelper::class.java)

  /**
   * Read through a getter, so LuxHostService.getInstance() is called on every access rather than
   * captured once.
   */
  private val hostService: LuxHostService
    get() = LuxHostService.getInstance()

  /**
   * Returns the AWT event that was dispatched, or null when nothing was dispatched; refEvent is
   * passed only to mouse conversion.
   */
  fun convertAndDispatchLxEvent(session: ClientAppSession, lxEvent: LxEvent, target: Window, refEvent: MouseEvent? = null): AWTEvent? {
    // Converting the Long to Int keeps its low 32 bits; the result is the methodKey for every
    // decryptString call in this method.
    val stringKey = 98795927615460L.toInt()
    // Ends the call before any conversion when guardToken() yields null.
    guardToken() ?: return null

    // A null conversion result means nothing is logged or dispatched.
    val event = convertLxEvent(session.clientId, lxEvent, target, refEvent) ?: return null

    // The check keeps the message from being built and decoded unless trace logging is on.
    if (logger.isTraceEnabled) {
      logger.trace(decryptString(-1205057580 - 21509, -1205057580 - 49005, stringKey) + lxEvent + decryptString(-1205057580 - 21516, -1205057580 - 20387, stringKey) + event)
    }

    when (event) {
      is WindowEvent -> {
        if (FocusManagerImpl.FOCUS_REQUESTS_LOG.isDebugEnabled) {
          FocusManagerImpl.FOCUS_REQUESTS_LOG.debug(decryptString(-1205057580 - 21514, 1205057580 + 31524, stringKey) + event, null)
        }
        // The registry value is read on every window event; when it is true, the focus peer is
        // left unchanged.
        val skipFocusPeerUpdate = Registry.`is`(decryptString(-1205057580 - 21513, -1205057580 - 45401, stringKey))
        if (!skipFocusPeerUpdate) {
          when (event.id) {
            // Updating the toolkit's keyboard focus manager peer before dispatch lets focus
            // queries made while handling the event see the new focused window; focus loss clears
            // it to null.
            WindowEvent.WINDOW_GAINED_FOCUS -> IdeToolkit.getInstance().keyboardFocusManagerPeer.setCurrentFocusedWindow(event.window)
            WindowEvent.WINDOW_LOST_FOCUS -> IdeToolkit.getInstance().keyboardFocusManagerPeer.setCurrentFocusedWindow(null)
          }
        }
      }

      is MouseEvent -> {
        // Pointer tracking is updated before dispatch, so position queries made by event handlers
        // match this event.
        IdeMouseInfoPeer.processMouseEvent(event, target)
        // The target's peer must be a LuxWindowPeer here, or the cast throws before the event is
        // dispatched.
        if (event.id == MouseEvent.MOUSE_EXITED) {
          (AWTAccessor.getComponentAccessor().getPeer(target) as LuxWindowPeer).updateCursorImmediately()
        }
      }

      else -> {
        // The selection is made before dispatch, so the input method event is handled with the
        // previous character already selected.
        if (lxEvent is LxInputMethodEvent && lxEvent.selectPreviousCharacter) {
          selectPreviousCharacter(event.source)
        }
      }
    }

    // Dispatch goes through the IDE queue on the calling thread, after all the peer updates above.
    IdeEventQueue.getInstance().dispatchEvent(event)
    return event
  }

  /**
   * Example: caret at offset 5 selects the range 4 to 5; caret at 0 selects nothing. Sources of
   * any other type are ignored.
   */
  private fun selectPreviousCharacter(editorComponent: Any) { when (editorComponent) {
    is EditorComponentImpl -> {
      // Uses the primary caret offset only; other carets are not touched.
      val editor = editorComponent.editor
      val currentCaretOffset = editor.caretModel.offset
      if (currentCaretOffset > 0) {
        editor.selectionModel.setSelection(currentCaretOffset - 1, currentCaretOffset)
      }
    }

    is JTextComponent -> {
      // For Swing text components, dot is the caret position, which may differ from the
      // selection's mark.
      val currentCaretPosition = editorComponent.caret.dot
      if (currentCaretPosition > 0) {
        editorComponent.select(currentCaretPosition - 1, currentCaretPosition)
      }
    }

    else -> {
      // do nothing
    }
  } }

  /**
   * Chooses the fromLx overload by the runtime event type; mouse events pass false and refEvent,
   * and window events pass a resolver that turns each window reference into a Window.
   */
  private fun convertLxEvent(clientId: ClientId, e: LxEvent, target: Window, refEvent: MouseEvent?): AWTEvent? = when (e) {
    is LxKeyEvent -> fromLx(e, clientId, target)
    is LxMouseEventBase -> fromLx(e, clientId, target, false, refEvent)
    is LxInputMethodEvent -> fromLx(e, clientId, target)
    is LxWindowEvent -> {
      // The lambda may return null, for example for a null reference or a popup that cannot be
      // found.
      fromLx(e, clientId, target) { ref ->
        val stringKey = 54680768802412L.toInt()
        when (ref) {
          // Frame and non-Lux references both resolve to the last focused IDE window, whatever
          // their contents.
          null -> null
          is LxIdeFrameRef -> IdeFocusManager.getGlobalInstance().lastFocusedIdeWindow
          is LxNonLuxWindowRef -> IdeFocusManager.getGlobalInstance().lastFocusedIdeWindow
          is LxLuxWindowRef -> hostService.getAdapter(ref.id)?.window
          is LxPopupWindowRef -> {
            // The popup is looked up only when a controller session exists; otherwise the result
            // is null.
            val popupWindow = application.getControllerSessionOrNull()?.let { BackendBeAbstractPopup.getPopupWindow(ref.id, it) }
            if (popupWindow != null) {
              popupWindow
            }
            else {
              // A missing popup is logged as a warning, and null is still returned on the next
              // step.
              logger.warn(decryptString(1540203570 - 63972, 1540203570 - 60921, stringKey) + ref.id + decryptString(1540203570 - 63971, 1540203570 - 45894, stringKey))
            }
            popupWindow
          }
          else -> error(decryptString(1540203570 - 63978, 1540072500 + 62437, stringKey) + ref)
        }
      }
    }

    else -> {
      // Event types not handled above throw IllegalStateException via error().
      error(decryptString(855493890 + 9748, -855493890 - 7621, 52532600485687L.toInt()) + e)
    }
  }

  /**
   * Cache of decoded strings indexed like internedStrings; each slot stays null until
   * decryptString fills it.
   */
  private val decryptedStrings: Array<String?> = Array<String?>(14) { null }

  // Decodes the packed string table: length-prefixed chunks in two segments, each with its own XOR key.
  private val internedStrings: Array<String?> = run {
    // Each chunk is XORed with segmentKey combined with a value picked by the character position
    // modulo 7, then interned into the next slot.
    val strings = arrayOfNulls<String>(14)
    var count = 0
    var data = ""
    var dataLength = data.length
    // The first chunk of each segment has a fixed length (7 here, 20 in the second); later chunk
    // lengths are read from a prefix character.
    var chunkLength = 7
    var offset = -1
    var segmentKey = 83
    var secondSegment = false
    while (true) {
      offset++
      val chars = data.substring(offset, offset + chunkLength).toCharArray()
      var j = 0
      do {
        // The per-character key is segmentKey XOR the position value, so the same position in a
        // 7-character cycle always uses the same key within a segment.
        chars[j] = (chars[j].code xor (segmentKey xor when (j % 7) {
          0 -> 118
          1 -> 69
          2 -> 122
          3 -> 39
          4 -> 35
          5 -> 17
          else -> 45
        })).toChar()
        j++
      } while (j < chars.size)
      strings[count++] = String(chars).intern()
      offset += chunkLength
      if (offset < dataLength) {
        // The character right after a chunk holds the next chunk's length; the loop's offset++
        // then steps past it.
        chunkLength = data[offset].code
        continue
      }
      // After the second segment ends, the loop stops; after the first, state is reset for the
      // second segment with segmentKey 86.
      if (secondSegment) break
      data = ""
      dataLength = data.length
      chunkLength = 20
      offset = -1
      segmentKey = 86
      secondSegment = true
    }
    strings
  }

  // Resolves an encoded string by index and caches the decoded value.
  private fun decryptString(indexSeed: Int, keySeed: Int, methodKey: Int): String {
    // The index is the XOR of indexSeed, methodKey and 0x4428, kept to 16 bits; it must fall below
    // 14, or the array access throws.
    val index = (indexSeed xor methodKey xor 0x4428) and 0xFFFF
    // Decoding runs once per index; later calls return the cached value.
    if (decryptedStrings[index] == null) {
      val charArray = internedStrings[index]!!.toCharArray()
      // The low byte of the first encoded character selects one byte from this 256-entry table,
      // and that byte offsets both starting keys.
      val tableKey = when (charArray[0].code and 0xFF) {
            0 -> 0xCB
            1 -> 0x6F
            2 -> 0xDD
            3 -> 0xC3
            4 -> 0xC0
            5 -> 0x57
            6 -> 0xB3
            7 -> 0x71
            8 -> 0xE2
            9 -> 0x06
            10 -> 0xAF
            11 -> 0xCE
            12 -> 0xF4
            13 -> 0xD4
            14 -> 0x78
            15 -> 0xAB
            16 -> 0x23
            17 -> 0x42
            18 -> 0xD0
            19 -> 0xB9
            20 -> 0xBE
            21 -> 0x10
            22 -> 0x76
            23 -> 0x2E
            24 -> 0xA1
            25 -> 0x29
            26 -> 0x50
            27 -> 0xD1
            28 -> 0xA9
            29 -> 0x60
            30 -> 0xDF
            31 -> 0xC2
            32 -> 0xBA
            33 -> 0x3B
            34 -> 0x5F
            35 -> 0xED
            36 -> 0x4E
            37 -> 0x6A
            38 -> 0x8A
            39 -> 0x63
            40 -> 0xDC
            41 -> 0x26
            42 -> 0xE1
            43 -> 0x03
            44 -> 0x74
            45 -> 0x40
            46 -> 0xF0
            47 -> 0x9A
            48 -> 0xC6
            49 -> 0xE4
            50 -> 0xE9
            51 -> 0xAC
            52 -> 0xE0
            53 -> 0x53
            54 -> 0x9E
            55 -> 0x08
            56 -> 0xDA
            57 -> 0x8D
            58 -> 0xE3
            59 -> 0x0B
            60 -> 0x2F
            61 -> 0x45
            62 -> 0x43
            63 -> 0x38
            64 -> 0x5D
            65 -> 0x5E
            66 -> 0xAE
            67 -> 0xFD
            68 -> 0x1C
            69 -> 0x09
            70 -> 0xD7
            71 -> 0xD5
            72 -> 0x35
            73 -> 0xCA
            74 -> 0x18
            75 -> 0xEA
            76 -> 0xEC
            77 -> 0x11
            78 -> 0x41
            79 -> 0x2C
            80 -> 0x81
            81 -> 0x2B
            82 -> 0xBD
            83 -> 0xF8
            84 -> 0x62
            85 -> 0x7F
            86 -> 0x31
            87 -> 0x51
            88 -> 0xFA
            89 -> 0x5B
            90 -> 0x3F
            91 -> 0xB1
            92 -> 0x6D
            93 -> 0x34
            94 -> 0x2D
            95 -> 0xE6
            96 -> 0xFC
            97 -> 0x69
            98 -> 0x04
            99 -> 0x17
            100 -> 0x27
            101 -> 0x4F
            102 -> 0xD9
            103 -> 0x9D
            104 -> 0xF5
            105 -> 0x3D
            106 -> 0x05
            107 -> 0x22
            108 -> 0x01
            109 -> 0xF7
            110 -> 0x15
            111 -> 0x8C
            112 -> 0xB2
            113 -> 0x16
            114 -> 0x9B
            115 -> 0xDE
            116 -> 0xF3
            117 -> 0xA2
            118 -> 0x55
            119 -> 0x48
            120 -> 0x1F
            121 -> 0x94
            122 -> 0xCD
            123 -> 0x25
            124 -> 0xFB
            125 -> 0xB0
            126 -> 0xB8
            127 -> 0x13
            128 -> 0x8F
            129 -> 0x3E
            130 -> 0x83
            131 -> 0x44
            132 -> 0xFE
            133 -> 0x97
            134 -> 0xF9
            135 -> 0x6C
            136 -> 0x91
            137 -> 0x82
            138 -> 0xC5
            139 -> 0x88
            140 -> 0xF2
            141 -> 0x70
            142 -> 0xA8
            143 -> 0xAA
            144 -> 0x64
            145 -> 0xD3
            146 -> 0x4D
            147 -> 0xDB
            148 -> 0xBB
            149 -> 0x52
            150 -> 0xA3
            151 -> 0xEF
            152 -> 0x56
            153 -> 0x61
            154 -> 0xBC
            155 -> 0x1E
            156 -> 0x8B
            157 -> 0x47
            158 -> 0x84
            159 -> 0x4B
            160 -> 0x65
            161 -> 0x21
            162 -> 0x67
            163 -> 0x5A
            164 -> 0x8E
            165 -> 0xBF
            166 -> 0xC9
            167 -> 0x93
            168 -> 0x7E
            169 -> 0x5C
            170 -> 0x58
            171 -> 0xCF
            172 -> 0xC1
            173 -> 0xB4
            174 -> 0x24
            175 -> 0x9C
            176 -> 0x0A
            177 -> 0x7C
            178 -> 0x75
            179 -> 0x2A
            180 -> 0xEB
            181 -> 0x46
            182 -> 0x92
            183 -> 0x14
            184 -> 0x86
            185 -> 0x54
            186 -> 0xB6
            187 -> 0xAD
            188 -> 0xA0
            189 -> 0xA7
            190 -> 0x1B
            191 -> 0x19
            192 -> 0xC8
            193 -> 0x32
            194 -> 0x0D
            195 -> 0x99
            196 -> 0xC4
            197 -> 0x98
            198 -> 0xA5
            199 -> 0x96
            200 -> 0x49
            201 -> 0x7D
            202 -> 0x1A
            203 -> 0xCC
            204 -> 0x02
            205 -> 0x12
            206 -> 0xF6
            207 -> 0x73
            208 -> 0x66
            209 -> 0xF1
            210 -> 0xD8
            211 -> 0xA4
            212 -> 0x33
            213 -> 0x0E
            214 -> 0x3C
            215 -> 0x30
            216 -> 0x90
            217 -> 0x28
            218 -> 0x36
            219 -> 0x37
            220 -> 0xE8
            221 -> 0xD6
            222 -> 0xE5
            223 -> 0x59
            224 -> 0x39
            225 -> 0xE7
            226 -> 0x95
            227 -> 0x1D
            228 -> 0x00
            229 -> 0xD2
            230 -> 0xFF
            231 -> 0x79
            232 -> 0xC7
            233 -> 0x77
            234 -> 0x20
            235 -> 0xB5
            236 -> 0x4A
            237 -> 0x85
            238 -> 0x80
            239 -> 0x6B
            240 -> 0x89
            241 -> 0x72
            242 -> 0x0C
            243 -> 0xA6
            244 -> 0x3A
            245 -> 0x07
            246 -> 0x87
            247 -> 0x7A
            248 -> 0x68
            249 -> 0x6E
            250 -> 0xEE
            251 -> 0x9F
            252 -> 0x7B
            253 -> 0x4C
            254 -> 0x0F
            else -> 0xB7
          }
      // Mixing keySeed with methodKey yields two bytes: the low byte seeds key1 and the next byte
      // seeds key2.
      val mixedKey = keySeed xor methodKey
      // The subtraction wraps into 0..255; for example, a low byte of 0x10 with table byte 0x20
      // gives -16, which becomes 240.
      var key1 = (mixedKey and 0xFF) - tableKey
      if (key1 < 0) key1 += 256
      var key2 = ((mixedKey and 0xFFFF) ushr 8) - tableKey
      if (key2 < 0) key2 += 256
      // Even positions use key1 and odd positions use key2; after each character, its key is
      // rotated right by 3 bits within one byte and XORed with the decoded character, so each
      // output depends on all earlier characters at positions of the same parity.
      for (idx in charArray.indices) {
        if (idx % 2 == 0) {
          charArray[idx] = (charArray[idx].code xor key1).toChar()
          key1 = (((key1 ushr 3) or (key1 shl 5)) xor charArray[idx].code) and 0xFF
        }
        else {
          charArray[idx] = (charArray[idx].code xor key2).toChar()
          key2 = (((key2 ushr 3) or (key2 shl 5)) xor charArray[idx].code) and 0xFF
        }
      }
      // The decoded string is interned before it is cached, so repeated lookups return the same
      // instance.
      decryptedStrings[index] = String(charArray).intern()
    }

    // Never null at this point, because the slot was filled above if it was empty.
    return decryptedStrings[index]!!
  }
}
