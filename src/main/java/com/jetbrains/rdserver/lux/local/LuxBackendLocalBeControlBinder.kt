package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.AcceptBehavior
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.BindingInfo
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.Component
import java.awt.Dialog
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

/**
 * Binds components which can be directly transferred to [BeControl].
 */
internal class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {
  /**
   * Checks run in order and the first match returns ACCEPT_SKIP_SUBTREE, so a component that
   * RemoteTransferUIManager reports as well BeControl-izable is accepted before any console or
   * editor rule is consulted; everything else gets DO_NOT_ACCEPT.
   */
  override fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior = when {
    RemoteTransferUIManager.isWellBeControlizable(component) -> ACCEPT_SKIP_SUBTREE
    // Consoles are accepted unless BeControl-ization is forbidden in Lux for this particular
    // component.
    component is ConsoleViewImpl && shouldAcceptComponent(component) -> ACCEPT_SKIP_SUBTREE
    // Editors need the adapter because the window they sit in decides whether they can be
    // accepted.
    component is EditorComponentImpl && shouldAcceptEditor(component, adapter) -> ACCEPT_SKIP_SUBTREE
    // JCEF browser panels are accepted with no further checks.
    component is JBCefBrowser.MyPanel -> ACCEPT_SKIP_SUBTREE
    else                                                                        -> DO_NOT_ACCEPT
  }

  /**
   * Returns false on the first rule that rules the editor out, in this order: BeControl-ization
   * forbidden, diff editor, settings host window, modal window chain, scroll pane ancestor; only
   * an editor passing all five is accepted.
   */
  private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
    val editor = component.editor

    if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(editor)) return false

    // Diff editors are rejected even when nothing else forbids them.
    if (editor.editorKind == EditorKind.DIFF) {
      return false
    }

    // Settings dialogs are marked with a client property on their root pane
    val window = adapter.window
    // The == true comparison treats a missing root pane, a missing property or a non-Boolean value
    // as not being a settings window.
    if (window is RootPaneContainer
        && window.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) {
      return false
    }

    // The check follows the owner chain, so an editor in a non-modal window whose owner is a modal
    // dialog is rejected too.
    if (adapter.window.isWindowOrItsAncestorModal()) {
      return false
    }

    // The walk starts from editor.component, not from the EditorComponentImpl passed in, and goes
    // up through parents.
    if (component.editor.component.isInsideScrollPane()) {
      return false
    }

    return true
  }

  private fun shouldAcceptComponent(component: JComponent): Boolean =
    !RemoteTransferUIManager.isBeControlizationForbiddenInLux(component)

  private fun Component.isInsideScrollPane(): Boolean {
    // A JScrollPane anywhere on the path up the parent chain is enough, at any depth.
    return TreeTraverse.pathToRoot(this) { it.parent }
      .any { it is JScrollPane }
  }

  /**
   * Converts the component to a BeControl model, suppresses its local painting for the same
   * lifetime and returns the model with the component that hosts it; returns null if the adapter
   * has no session.
   */
  override fun bind(
    lifetime: Lifetime,
    component: JComponent,
    adapter: LuxComponentAdapter
  ): BindingInfo? {
    val session = adapter.session

    // A null session ends binding here, after an error that has the adapter appended, and callers
    // get null instead of a BindingInfo.
    if (session == null) {
      logger.error(decryptString(1486989150 + 3999, -1486989150 - 14474, 54590521318640L.toInt()) + adapter)
      return null
    }

    // The same lifetime goes to the conversion and to painting suppression, so both are scoped to
    // this binding.
    val beControl = component.toBeModel(TrackOptions(session, context = BeConversionContext.LUX), lifetime)

    // Runs only after the model has been built, so a failing conversion leaves painting untouched.
    suppressPainting(component, lifetime)

    return BindingInfo(LxLocalBeControl(beControl), getHostComponent(component))
  }

  /**
   * The LanguageConsoleImpl branch comes before ConsoleViewImpl, so a component matching both
   * suppresses both its editor and its console editor.
   */
  private fun suppressPainting(component: JComponent, lifetime: Lifetime) {
    when (component) {
      is EditorComponentImpl -> suppressEditorPainting(component.editor, lifetime)
      is LanguageConsoleImpl -> {
        // These casts throw ClassCastException if the console returns an editor that is not an
        // EditorImpl.
        suppressEditorPainting(component.editor as EditorImpl, lifetime)
        suppressEditorPainting(component.consoleEditor as EditorImpl, lifetime)
      }
      is ConsoleViewImpl -> suppressEditorPainting(component.editor as EditorImpl, lifetime)
      else                   -> {
        // For other components nothing is suppressed; JCEF panels are left silently, and any other
        // component logs a warning, with the component appended, unless RemoteTransferUIManager
        // reports it is painted quickly.
        if (component is JBCefBrowser.MyPanel) {
          // Painting is not suppressed for JCEF panels
        } else if (!RemoteTransferUIManager.isPaintedQuickly(component)){
          logger.warn(decryptString(-246280530 + 46218, 246280530 - 41284, 89674375948601L.toInt()) + component)
        }
      }
    }
  }

  /**
   * If the lifetime is still alive, turns suppression on now and pairs it with turning it off when
   * the lifetime ends, so every suppress(true) gets a matching suppress(false).
   */
  private fun suppressEditorPainting(editor: EditorImpl, lifetime: Lifetime) {
    lifetime.bracketIfAlive(
      { editor.suppressPainting(true) },
      { editor.suppressPainting(false) }
    )
  }

  /**
   * An editor is hosted by its scroll pane rather than its inner content component; every other
   * component hosts itself.
   */
  private fun getHostComponent(component: JComponent): JComponent {
    if (component is EditorComponentImpl) {
      return component.editor.scrollPane
    }

    return component
  }

  /**
   * Recursion stops at the first modal Dialog or at a window with no owner; e.g. a non-modal
   * dialog owned by a modal dialog gives true on the second step, while an unowned frame gives
   * false.
   */
  private fun Window.isWindowOrItsAncestorModal(): Boolean {
    // A window that is not a Dialog is never counted as modal itself, but its owner is still
    // checked.
    val window = this as? Dialog
    val windowIsModal = window?.isModal == true
    if (windowIsModal) {
      return true
    }

    val owner = this.owner
    return if (owner != null) {
      owner.isWindowOrItsAncestorModal()
    } else {
      false
    }
  }

  companion object {
    // Strings are kept encrypted and decoded on first use by decryptString
    private val encryptedStrings: Array<String?>
    /**
     * Holds decoded strings by the same index as encryptedStrings; a null entry means not decoded
     * yet.
     */
    private val decryptedStrings: Array<String?>

    /**
     * Builds encryptedStrings from runs of characters: each run is XORed, interned and stored, and
     * the character after a run gives the length of the next one; when the data ends, one second
     * segment with its own key and starting length is read, then the loop stops.
     */
    init {
      val strings = arrayOfNulls<String>(15)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 14
      var offset = -1
      var key = 74
      var lastSegment = false
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var index = 0
        do {
          // The mask cycles with the character's position in the run, repeating every seven
          // characters.
          val mask = when (index % 7) {
            0 -> 28
            1 -> 127
            2 -> 29
            3 -> 79
            4 -> 93
            5 -> 99
            else -> 117
          }
          // Each character code is XORed with the segment key combined with the positional mask.
          chars[index] = (chars[index].code xor (key xor mask)).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < dataLength) {
          // The length character is skipped by the offset++ at the top of the next pass, so it
          // never lands inside a run.
          chunkLength = data[offset].code
          continue
        }
        // Breaks only after the second segment has been read to its end.
        if (lastSegment) break
        data = ""
        dataLength = data.length
        chunkLength = 2
        offset = -1
        key = 57
        lastSegment = true
      }
      encryptedStrings = strings
      // Starts all null; decryptString fills entries lazily.
      decryptedStrings = arrayOfNulls(15)
    }

    private val logger = Logger.getInstance(LuxBackendLocalBeControlBinder::class.java)

    /**
     * Picks an index from the low 16 bits of id xor salt xor a constant, decodes that entry on
     * first request and caches it; the index must land in 0 until 15 or the array access throws.
     */
    private fun decryptString(id: Int, seed: Int, salt: Int): String {
      val index = (id xor salt xor 0x2a0a) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The shift is chosen by the low byte of the entry's first character, which is itself
        // decoded below like the rest.
        val shift = when (chars[0].code and 0xff) {
          0 -> 77
          1 -> 197
          2 -> 89
          3 -> 140
          4 -> 148
          5 -> 3
          6 -> 81
          7 -> 146
          8 -> 247
          9 -> 73
          10 -> 95
          11 -> 163
          12 -> 11
          13 -> 254
          14 -> 199
          15 -> 173
          16 -> 118
          17 -> 86
          18 -> 92
          19 -> 43
          20 -> 231
          21 -> 156
          22 -> 174
          23 -> 109
          24 -> 152
          25 -> 96
          26 -> 5
          27 -> 233
          28 -> 88
          29 -> 217
          30 -> 72
          31 -> 93
          32 -> 167
          33 -> 115
          34 -> 47
          35 -> 147
          36 -> 62
          37 -> 216
          38 -> 107
          39 -> 137
          40 -> 32
          41 -> 211
          42 -> 224
          43 -> 14
          44 -> 100
          45 -> 153
          46 -> 240
          47 -> 208
          48 -> 228
          49 -> 135
          50 -> 108
          51 -> 232
          52 -> 192
          53 -> 30
          54 -> 83
          55 -> 53
          56 -> 133
          57 -> 84
          58 -> 57
          59 -> 8
          60 -> 158
          61 -> 170
          62 -> 227
          63 -> 187
          64 -> 243
          65 -> 239
          66 -> 215
          67 -> 154
          68 -> 38
          69 -> 139
          70 -> 193
          71 -> 142
          72 -> 24
          73 -> 45
          74 -> 122
          75 -> 59
          76 -> 4
          77 -> 117
          78 -> 189
          79 -> 202
          80 -> 6
          81 -> 144
          82 -> 242
          83 -> 123
          84 -> 207
          85 -> 69
          86 -> 212
          87 -> 12
          88 -> 54
          89 -> 42
          90 -> 56
          91 -> 29
          92 -> 67
          93 -> 104
          94 -> 165
          95 -> 41
          96 -> 210
          97 -> 126
          98 -> 141
          99 -> 16
          100 -> 188
          101 -> 61
          102 -> 7
          103 -> 9
          104 -> 166
          105 -> 75
          106 -> 90
          107 -> 111
          108 -> 128
          109 -> 253
          110 -> 78
          111 -> 64
          112 -> 19
          113 -> 44
          114 -> 203
          115 -> 70
          116 -> 55
          117 -> 162
          118 -> 21
          119 -> 185
          120 -> 155
          121 -> 35
          122 -> 127
          123 -> 168
          124 -> 149
          125 -> 99
          126 -> 221
          127 -> 20
          128 -> 184
          129 -> 157
          130 -> 234
          131 -> 26
          132 -> 2
          133 -> 17
          134 -> 201
          135 -> 80
          136 -> 190
          137 -> 164
          138 -> 71
          139 -> 0
          140 -> 82
          141 -> 230
          142 -> 182
          143 -> 205
          144 -> 223
          145 -> 251
          146 -> 114
          147 -> 39
          148 -> 151
          149 -> 40
          150 -> 178
          151 -> 94
          152 -> 136
          153 -> 244
          154 -> 18
          155 -> 175
          156 -> 248
          157 -> 66
          158 -> 172
          159 -> 143
          160 -> 36
          161 -> 229
          162 -> 120
          163 -> 112
          164 -> 85
          165 -> 13
          166 -> 177
          167 -> 196
          168 -> 171
          169 -> 160
          170 -> 134
          171 -> 48
          172 -> 119
          173 -> 241
          174 -> 179
          175 -> 181
          176 -> 235
          177 -> 91
          178 -> 225
          179 -> 131
          180 -> 145
          181 -> 121
          182 -> 150
          183 -> 97
          184 -> 219
          185 -> 195
          186 -> 237
          187 -> 51
          188 -> 28
          189 -> 106
          190 -> 49
          191 -> 161
          192 -> 87
          193 -> 209
          194 -> 31
          195 -> 27
          196 -> 98
          197 -> 46
          198 -> 50
          199 -> 218
          200 -> 25
          201 -> 159
          202 -> 60
          203 -> 236
          204 -> 222
          205 -> 22
          206 -> 238
          207 -> 246
          208 -> 52
          209 -> 102
          210 -> 101
          211 -> 176
          212 -> 125
          213 -> 250
          214 -> 76
          215 -> 63
          216 -> 10
          217 -> 183
          218 -> 105
          219 -> 220
          220 -> 138
          221 -> 34
          222 -> 255
          223 -> 1
          224 -> 23
          225 -> 124
          226 -> 129
          227 -> 15
          228 -> 180
          229 -> 245
          230 -> 130
          231 -> 194
          232 -> 113
          233 -> 226
          234 -> 65
          235 -> 249
          236 -> 103
          237 -> 214
          238 -> 169
          239 -> 213
          240 -> 79
          241 -> 58
          242 -> 200
          243 -> 68
          244 -> 186
          245 -> 116
          246 -> 132
          247 -> 206
          248 -> 204
          249 -> 33
          250 -> 74
          251 -> 198
          252 -> 191
          253 -> 37
          254 -> 110
          else -> 252
        }
        // seed xor salt yields two starting keys: its low byte for even positions and its next
        // byte for odd ones, each reduced by shift and wrapped into 0..255; e.g. a low byte of 16
        // with a shift of 20 gives -4, which becomes 252.
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions keep separate running keys, so each decoded character depends on
        // the earlier ones of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by three bits within a byte and XORed with the decoded
            // character; e.g. a key of 1 rotates to 32 before the XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Stores the interned result so later calls with the same index skip decoding.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
