/*
 * Picks how a backend tool window is extracted for a client session by trying a chain of sources
 * in a fixed order: a null check, a registry override, a view-model extractor, an extension point,
 * the tool window factory type, and finally built-in per-id defaults. The per-id defaults depend
 * on whether the application session is a controller and on registry flags. The final result
 * becomes DISABLE for a controller session whenever the chosen mode reports isUnsupported. Tool
 * window ids, registry keys and message keys are all computed at run time by decodeString, which
 * reads the entries built once in init and caches each decoded result in decodedCache.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorEP
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.intellij.ui.viewModel.extraction.ViewModelToolWindowFactory
import com.intellij.util.PlatformUtils
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.debugger.BackendDebuggerHost

/**
 * Chooses the [ToolWindowExtractorMode] used for a backend tool window in a client session.
 */
@Suppress("unused")
object BackendToolWindowModeProvider  {

  /**
   * Resolves the mode by precedence: the first source that gives a value wins and later sources
   * are not consulted. For example, when the registry override names this id, the extractor,
   * extension point and factory lookups never run.
   */
  fun getBackendToolWindowMode(id: String?, session: ClientProjectSession): ToolWindowExtractorMode {
    val mode = when {
      // A null id never reaches the lookups, so every helper below can take a non-null String.
      id == null -> ToolWindowExtractorMode.DISABLE
      else -> {
        // The registry override is checked first so it can replace any mode an extractor,
        // extension point or default would give.
        val forcedMode = getForcedMode(id)
        if (forcedMode != null)
          forcedMode
        else {
          // When findViewModelExtractor gives a non-null extractor, that extractor's own mode is
          // used; only a null result moves on to the extension point.
          val extractor = findViewModelExtractor(id, session)
          if (extractor != null)
            extractor.mode
          else {
            // findFirstSafe takes the first registered extension whose id equals this id, so if
            // several extensions register the same id, the earliest one decides.
            val extractorEP = ToolWindowExtractorEP.EP_NAME.findFirstSafe { it.id == id }
            if (extractorEP != null)
              extractorEP.mode
            else if (findToolWindowFactory(id) is ViewModelToolWindowFactory)
              // A factory of type ViewModelToolWindowFactory maps to PER_CLIENT without consulting
              // the per-id defaults; any other factory, or none, falls through to getDefaultMode.
              ToolWindowExtractorMode.PER_CLIENT
            else getDefaultMode(id, session)
          }
        }
      }
    }

    // This check runs after every source, including a registry override. When session.isController
    // is true and the chosen mode reports isUnsupported, DISABLE is returned instead. For a
    // session that is not a controller, the mode is returned unchanged even if it reports
    // isUnsupported.
    if (session.isController && mode.isUnsupported) return ToolWindowExtractorMode.DISABLE
    return mode
  }

  /**
   * Built-in per-id table, used only when no override, extractor, extension point or view-model
   * factory decided. Each comparison decodes its constant through decodeString, which is cached
   * after the first call, so repeated lookups cost an array read per constant.
   */
  private fun getDefaultMode(id: String, session: ClientProjectSession): ToolWindowExtractorMode {
    // These ids get the same mode for every kind of session, because this match runs before the
    // session is inspected; branches are tried top to bottom and the first equal one returns.
    when (id) {
      decodeString(369448779, -369437672, 369432467)
      -> return ToolWindowExtractorMode.MIRROR
      decodeString(369448776, -369439978, 369432467)
      -> return ToolWindowExtractorMode.MIRROR
      decodeString(369448777, -369437137, 369432467)
      -> return ToolWindowExtractorMode.MIRROR
      decodeString(369448782, 369457304, 369432467)
      -> return ToolWindowExtractorMode.MIRROR
      decodeString(369448783, 369434487, 369432467)
      -> return ToolWindowExtractorMode.FALLBACK
      // An id matched here is disabled for every session, before any controller check can give it
      // another mode.
      decodeString(369448780, -369452338, 369432467)
      -> return ToolWindowExtractorMode.DISABLE
    }

    // From here on, the result depends on the application-level session, not on the project
    // session passed in; the final check in getBackendToolWindowMode uses the project session
    // instead.
    val appSession = session.appSession
    // Every path inside this block returns, so the checks after it only run when the application
    // session is not a controller.
    if (appSession.isController) {
      if (id == decodeString(369448781, -369442620, 369432467)) {
        // Registry.is reads the flag's current value on each call, so changing the flag changes
        // the result of later calls for this id.
        return if (Registry.`is`(decodeString(369448770, 369437944, 369432467)))
          ToolWindowExtractorMode.PROJECTOR_INSTANCING
        else ToolWindowExtractorMode.PER_CLIENT
      }

      // When the registry flag is set, this id is not caught here and continues to the checks
      // below.
      if (id == decodeString(369448771, -369426537, 369432467) &&
          !Registry.`is`(decodeString(369448768, -369441451, 369432467)))
        return ToolWindowExtractorMode.MIRROR

      // Returns FALLBACK only when BackendDebuggerHost.useLuxDebugger is false for this
      // application session; otherwise the id continues to the checks below.
      if (id == decodeString(369448769, -369450372, 369432467) &&
          !BackendDebuggerHost.useLuxDebugger(appSession))
        return ToolWindowExtractorMode.FALLBACK

      // any other tool window of a controller session is stolen
      if (id != decodeString(369448774, 369435669, 369432467))
        return ToolWindowExtractorMode.PROJECTOR_STEALING

      // Reached by exactly one id in a controller session, the one excluded from stealing above; a
      // registry flag alone picks between the two modes.
      return when {
        Registry.`is`(decodeString(369448775, 369443256, 369432467))
        -> ToolWindowExtractorMode.PROJECTOR_INSTANCING
        else -> ToolWindowExtractorMode.FALLBACK
      }
    }

    // without the registry flag this id falls through to the checks below
    if (id == decodeString(369448772, -369442592, 369432467) &&
        Registry.`is`(decodeString(369448773, -369440005, 369432467)))
      // Reached only when the application session is not a controller and the flag is set; with
      // the flag unset, the same id is looked up in the table below.
      return ToolWindowExtractorMode.MIRROR

    // Last resort for sessions whose application session is not a controller: unlisted ids get
    // UNSUPPORTED. getBackendToolWindowMode turns that into DISABLE only if the project session is
    // a controller and the mode reports isUnsupported.
    return when (id) {
      decodeString(369448794, 369454828, 369432467) ->
        ToolWindowExtractorMode.MIRROR
      decodeString(369448795, 369451362, 369432467) ->
        ToolWindowExtractorMode.PER_CLIENT
      decodeString(369448792, 369431192, 369432467) ->
        ToolWindowExtractorMode.PER_CLIENT

      else -> ToolWindowExtractorMode.UNSUPPORTED
    }
  }

  /**
   * True only when id equals one of two decoded constants; the comparison is plain string equality
   * with the constant as receiver.
   */
  fun isSafeToolWindow(id: String): Boolean =
    decodeString(1178304657, 1178318504, 1178320985) == id ||
    decodeString(1178304660, 1178309232, 1178320985) == id

  /**
   * Reads a registry string of pairs separated by ';', each written as 'id=MODE'. Example: for the
   * value "a=MIRROR; b = FALLBACK" and id "b", the value splits into "a=MIRROR" and " b =
   * FALLBACK". The second entry splits into " b " and " FALLBACK", both are trimmed, and FALLBACK
   * is returned.
   */
  private fun getForcedMode(id: String): ToolWindowExtractorMode? {
    val modes = Registry.stringValue(decodeString(1231216828, 1231210878, 1231200368))
    // An empty value means no overrides and skips the parsing.
    if (modes.isEmpty()) return null

    val pairs = modes.split(';')
    for (pair in pairs) {
      // limit = 2 splits only at the first '=', so the mode part keeps any later '=' and then
      // fails valueOf.
      val parts = pair.split('=', limit = 2)
      // Entries without '=', such as the empty entry left by a trailing ';', are skipped instead
      // of rejected.
      if (parts.size != 2) continue
      // Trimming allows spaces around ids, the '=' and mode names.
      val (toolWindowId, modeString) = parts.map { it.trim() }
      // Pairs for other ids are ignored. When one id appears more than once, the first entry with
      // a valid mode name wins.
      if (id != toolWindowId) continue
      try {
        // valueOf is case-sensitive and must match an enum constant name exactly, so "mirror"
        // throws where "MIRROR" succeeds.
        return ToolWindowExtractorMode.valueOf(modeString)
      } catch (e: IllegalArgumentException) {
        // A bad mode name is logged as a warning, and parsing continues with the later pairs
        // instead of failing the lookup.
        Logger.getInstance(BackendToolWindowModeProvider::class.java).warn(e)
      }
    }
    // No pair named this id, or all of its pairs had bad mode names, so the normal lookup chain in
    // getBackendToolWindowMode takes over.
    return null
  }

  /**
   * Returns a localized message whose key depends on the product: one key for CLion or AppCode,
   * another for every other product.
   */
  fun getSupportedToolWindowsList(): String =
    when {
      PlatformUtils.isCLion() || PlatformUtils.isAppCode()
      -> SplitBackendBundle.message(decodeString(984431841, -984439848, 984448047))
      else -> SplitBackendBundle.message(decodeString(984431854, -984440706, 984448047))
    }

  /**
   * Encoded entries produced once by init, indexed 0 to 24; decodeString reads them and does not
   * change them.
   */
  private val strings: Array<String?>
  /**
   * Results of decodeString at the same indices as strings; a null slot means that entry has not
   * been decoded yet.
   */
  private val decodedCache: Array<String?>

  /**
   * Builds strings by walking two data strings chunk by chunk. Each pass starts with a fixed first
   * chunk length, and every later chunk's length is stored as one char just before it. Each chunk
   * is XORed char by char and stored as one entry, so the chunks of both passes together must fit
   * the 25 slots.
   */
  init {
    val decoded = arrayOfNulls<String>(25)
    var count = 0
    var data = ""
    var dataLength = data.length
    // The first chunk of the first pass is 7 chars long; later lengths come from the data itself.
    var chunkLength = 7
    // Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk, and on
    // each later pass the same increment skips the length char.
    var position = -1
    // Per-pass mask that is combined with a per-position salt for each char.
    var mask = 100
    // Marks the second pass so the loop stops after it instead of restarting again.
    var secondPart = false
    while (true) {
      position++
      val chars = data.substring(position, position + chunkLength).toCharArray()
      var charIndex = 0
      do {
        // The salt cycles with period 7 over a chunk's char positions and restarts at 0 for each
        // chunk.
        val salt = when (charIndex % 7) {
          0 -> 114
          1 -> 68
          2 -> 49
          3 -> 5
          4 -> 116
          5 -> 1
          else -> 57
        }
        // Example: in the first pass the char at chunk position 0 is XORed with 100 xor 114 = 22,
        // and the one at position 1 with 100 xor 68 = 32.
        chars[charIndex] = (chars[charIndex].code xor (mask xor salt)).toChar()
        charIndex++
      } while (charIndex < chars.size)
      // intern makes equal entries share one instance.
      decoded[count++] = String(chars).intern()
      // After the chunk, position points at the next chunk's length char, or at or past the end of
      // data.
      position += chunkLength
      if (position < dataLength) {
        // each following chunk is prefixed by its length
        chunkLength = data[position].code
        continue
      }
      // The end of the second pass's data ends the loop; the end of the first pass's data switches
      // to the second pass.
      if (secondPart) break
      data = ""
      dataLength = data.length
      // The first chunk of the second pass is '1'.code, that is 49 chars long, and its later
      // chunks are again length-prefixed.
      chunkLength = '1'.code
      position = -1
      // The second pass uses mask 90 with the same salt cycle.
      mask = 90
      secondPart = true
    }
    strings = decoded
    // Same size as strings, and all slots start null, so decodeString decodes each entry at most
    // once per slot before caching.
    decodedCache = arrayOfNulls(25)
  }

  /**
   * Returns the entry at an index derived from indexKey, decoding and caching it on first use;
   * later calls for the same index return the cached instance. Callers must pass keys whose index
   * falls in 0 to 24 and names a filled slot, or the array access or the !! throws.
   */
  private fun decodeString(indexKey: Int, charKey: Int, seed: Int): String {
        // Only indexKey and seed pick the slot, and charKey affects only decryption. Example: if
        // indexKey xor seed equals 0x40d9 xor 3, the index is 3.
        val index = (indexKey xor seed xor 0x40d9) and 0xffff
        if (decodedCache[index] == null) {
            // toCharArray works on a copy, so the entry in strings keeps its encoded form for any
            // later decoding.
            val chars = strings[index]!!.toCharArray()
            var offset: Int
            // The low byte of the first encoded char picks a shift from a fixed table; the same
            // table applies to every entry, and the first char is itself decoded afterwards.
            when ((chars[0].code and 0xff)) {
                0 -> {
                    offset = 242
                }
                1 -> {
                    offset = 54
                }
                2 -> {
                    offset = 52
                }
                3 -> {
                    offset = 193
                }
                4 -> {
                    offset = 23
                }
                5 -> {
                    offset = 28
                }
                6 -> {
                    offset = 2
                }
                7 -> {
                    offset = 95
                }
                8 -> {
                    offset = 37
                }
                9 -> {
                    offset = 21
                }
                10 -> {
                    offset = 48
                }
                11 -> {
                    offset = 27
                }
                12 -> {
                    offset = 195
                }
                13 -> {
                    offset = 136
                }
                14 -> {
                    offset = 62
                }
                15 -> {
                    offset = 65
                }
                16 -> {
                    offset = 177
                }
                17 -> {
                    offset = 217
                }
                18 -> {
                    offset = 171
                }
                19 -> {
                    offset = 203
                }
                20 -> {
                    offset = 239
                }
                21 -> {
                    offset = 221
                }
                22 -> {
                    offset = 199
                }
                23 -> {
                    offset = 231
                }
                24 -> {
                    offset = 25
                }
                25 -> {
                    offset = 80
                }
                26 -> {
                    offset = 3
                }
                27 -> {
                    offset = 132
                }
                28 -> {
                    offset = 240
                }
                29 -> {
                    offset = 232
                }
                30 -> {
                    offset = 87
                }
                31 -> {
                    offset = 117
                }
                32 -> {
                    offset = 55
                }
                33 -> {
                    offset = 82
                }
                34 -> {
                    offset = 35
                }
                35 -> {
                    offset = 93
                }
                36 -> {
                    offset = 178
                }
                37 -> {
                    offset = 191
                }
                38 -> {
                    offset = 205
                }
                39 -> {
                    offset = 245
                }
                40 -> {
                    offset = 248
                }
                41 -> {
                    offset = 42
                }
                42 -> {
                    offset = 94
                }
                43 -> {
                    offset = 30
                }
                44 -> {
                    offset = 121
                }
                45 -> {
                    offset = 17
                }
                46 -> {
                    offset = 183
                }
                47 -> {
                    offset = 31
                }
                48 -> {
                    offset = 146
                }
                49 -> {
                    offset = 238
                }
                50 -> {
                    offset = 84
                }
                51 -> {
                    offset = 210
                }
                52 -> {
                    offset = 15
                }
                53 -> {
                    offset = 156
                }
                54 -> {
                    offset = 79
                }
                55 -> {
                    offset = 116
                }
                56 -> {
                    offset = 72
                }
                57 -> {
                    offset = 143
                }
                58 -> {
                    offset = 104
                }
                59 -> {
                    offset = 180
                }
                60 -> {
                    offset = 128
                }
                61 -> {
                    offset = 235
                }
                62 -> {
                    offset = 133
                }
                63 -> {
                    offset = 109
                }
                64 -> {
                    offset = 110
                }
                65 -> {
                    offset = 61
                }
                66 -> {
                    offset = 60
                }
                67 -> {
                    offset = 40
                }
                68 -> {
                    offset = 34
                }
                69 -> {
                    offset = 46
                }
                70 -> {
                    offset = 219
                }
                71 -> {
                    offset = 50
                }
                72 -> {
                    offset = 130
                }
                73 -> {
                    offset = 139
                }
                74 -> {
                    offset = 234
                }
                75 -> {
                    offset = 89
                }
                76 -> {
                    offset = 16
                }
                77 -> {
                    offset = 250
                }
                78 -> {
                    offset = 212
                }
                79 -> {
                    offset = 88
                }
                80 -> {
                    offset = 204
                }
                81 -> {
                    offset = 186
                }
                82 -> {
                    offset = 13
                }
                83 -> {
                    offset = 201
                }
                84 -> {
                    offset = 244
                }
                85 -> {
                    offset = 129
                }
                86 -> {
                    offset = 165
                }
                87 -> {
                    offset = 216
                }
                88 -> {
                    offset = 56
                }
                89 -> {
                    offset = 249
                }
                90 -> {
                    offset = 175
                }
                91 -> {
                    offset = 114
                }
                92 -> {
                    offset = 198
                }
                93 -> {
                    offset = 67
                }
                94 -> {
                    offset = 51
                }
                95 -> {
                    offset = 68
                }
                96 -> {
                    offset = 148
                }
                97 -> {
                    offset = 252
                }
                98 -> {
                    offset = 131
                }
                99 -> {
                    offset = 254
                }
                100 -> {
                    offset = 145
                }
                101 -> {
                    offset = 243
                }
                102 -> {
                    offset = 213
                }
                103 -> {
                    offset = 0
                }
                104 -> {
                    offset = 163
                }
                105 -> {
                    offset = 99
                }
                106 -> {
                    offset = 223
                }
                107 -> {
                    offset = 222
                }
                108 -> {
                    offset = 96
                }
                109 -> {
                    offset = 120
                }
                110 -> {
                    offset = 74
                }
                111 -> {
                    offset = 20
                }
                112 -> {
                    offset = 138
                }
                113 -> {
                    offset = 157
                }
                114 -> {
                    offset = 185
                }
                115 -> {
                    offset = 38
                }
                116 -> {
                    offset = 81
                }
                117 -> {
                    offset = 214
                }
                118 -> {
                    offset = 59
                }
                119 -> {
                    offset = 181
                }
                120 -> {
                    offset = 91
                }
                121 -> {
                    offset = 5
                }
                122 -> {
                    offset = 123
                }
                123 -> {
                    offset = 85
                }
                124 -> {
                    offset = 206
                }
                125 -> {
                    offset = 92
                }
                126 -> {
                    offset = 226
                }
                127 -> {
                    offset = 90
                }
                128 -> {
                    offset = 150
                }
                129 -> {
                    offset = 211
                }
                130 -> {
                    offset = 253
                }
                131 -> {
                    offset = 58
                }
                132 -> {
                    offset = 70
                }
                133 -> {
                    offset = 69
                }
                134 -> {
                    offset = 154
                }
                135 -> {
                    offset = 188
                }
                136 -> {
                    offset = 215
                }
                137 -> {
                    offset = 158
                }
                138 -> {
                    offset = 220
                }
                139 -> {
                    offset = 119
                }
                140 -> {
                    offset = 151
                }
                141 -> {
                    offset = 36
                }
                142 -> {
                    offset = 230
                }
                143 -> {
                    offset = 147
                }
                144 -> {
                    offset = 246
                }
                145 -> {
                    offset = 196
                }
                146 -> {
                    offset = 8
                }
                147 -> {
                    offset = 141
                }
                148 -> {
                    offset = 10
                }
                149 -> {
                    offset = 207
                }
                150 -> {
                    offset = 12
                }
                151 -> {
                    offset = 102
                }
                152 -> {
                    offset = 134
                }
                153 -> {
                    offset = 63
                }
                154 -> {
                    offset = 125
                }
                155 -> {
                    offset = 140
                }
                156 -> {
                    offset = 101
                }
                157 -> {
                    offset = 144
                }
                158 -> {
                    offset = 184
                }
                159 -> {
                    offset = 192
                }
                160 -> {
                    offset = 6
                }
                161 -> {
                    offset = 47
                }
                162 -> {
                    offset = 11
                }
                163 -> {
                    offset = 233
                }
                164 -> {
                    offset = 190
                }
                165 -> {
                    offset = 251
                }
                166 -> {
                    offset = 73
                }
                167 -> {
                    offset = 247
                }
                168 -> {
                    offset = 9
                }
                169 -> {
                    offset = 169
                }
                170 -> {
                    offset = 45
                }
                171 -> {
                    offset = 142
                }
                172 -> {
                    offset = 164
                }
                173 -> {
                    offset = 166
                }
                174 -> {
                    offset = 122
                }
                175 -> {
                    offset = 1
                }
                176 -> {
                    offset = 33
                }
                177 -> {
                    offset = 113
                }
                178 -> {
                    offset = 103
                }
                179 -> {
                    offset = 189
                }
                180 -> {
                    offset = 124
                }
                181 -> {
                    offset = 18
                }
                182 -> {
                    offset = 115
                }
                183 -> {
                    offset = 106
                }
                184 -> {
                    offset = 64
                }
                185 -> {
                    offset = 153
                }
                186 -> {
                    offset = 75
                }
                187 -> {
                    offset = 160
                }
                188 -> {
                    offset = 22
                }
                189 -> {
                    offset = 197
                }
                190 -> {
                    offset = 100
                }
                191 -> {
                    offset = 236
                }
                192 -> {
                    offset = 167
                }
                193 -> {
                    offset = 26
                }
                194 -> {
                    offset = 237
                }
                195 -> {
                    offset = 43
                }
                196 -> {
                    offset = 194
                }
                197 -> {
                    offset = 162
                }
                198 -> {
                    offset = 161
                }
                199 -> {
                    offset = 29
                }
                200 -> {
                    offset = 179
                }
                201 -> {
                    offset = 105
                }
                202 -> {
                    offset = 97
                }
                203 -> {
                    offset = 53
                }
                204 -> {
                    offset = 209
                }
                205 -> {
                    offset = 19
                }
                206 -> {
                    offset = 255
                }
                207 -> {
                    offset = 202
                }
                208 -> {
                    offset = 135
                }
                209 -> {
                    offset = 182
                }
                210 -> {
                    offset = 172
                }
                211 -> {
                    offset = 44
                }
                212 -> {
                    offset = 155
                }
                213 -> {
                    offset = 149
                }
                214 -> {
                    offset = 7
                }
                215 -> {
                    offset = 4
                }
                216 -> {
                    offset = 111
                }
                217 -> {
                    offset = 187
                }
                218 -> {
                    offset = 77
                }
                219 -> {
                    offset = 76
                }
                220 -> {
                    offset = 159
                }
                221 -> {
                    offset = 32
                }
                222 -> {
                    offset = 176
                }
                223 -> {
                    offset = 24
                }
                224 -> {
                    offset = 227
                }
                225 -> {
                    offset = 174
                }
                226 -> {
                    offset = 112
                }
                227 -> {
                    offset = 86
                }
                228 -> {
                    offset = 39
                }
                229 -> {
                    offset = 228
                }
                230 -> {
                    offset = 168
                }
                231 -> {
                    offset = 241
                }
                232 -> {
                    offset = 57
                }
                233 -> {
                    offset = 83
                }
                234 -> {
                    offset = 224
                }
                235 -> {
                    offset = 173
                }
                236 -> {
                    offset = 49
                }
                237 -> {
                    offset = 98
                }
                238 -> {
                    offset = 137
                }
                239 -> {
                    offset = 118
                }
                240 -> {
                    offset = 41
                }
                241 -> {
                    offset = 208
                }
                242 -> {
                    offset = 170
                }
                243 -> {
                    offset = 108
                }
                244 -> {
                    offset = 152
                }
                245 -> {
                    offset = 71
                }
                246 -> {
                    offset = 126
                }
                247 -> {
                    offset = 78
                }
                248 -> {
                    offset = 14
                }
                249 -> {
                    offset = 229
                }
                250 -> {
                    offset = 107
                }
                251 -> {
                    offset = 200
                }
                252 -> {
                    offset = 66
                }
                253 -> {
                    offset = 218
                }
                254 -> {
                    offset = 225
                }
                else -> {
                    // Only a low byte of 255 reaches here, since 0 to 254 are listed above.
                    offset = 127
                }
            }
            val shift = offset
            // charKey and seed combine into one key: its low byte seeds the even positions and its
            // second byte seeds the odd positions.
            val key = (charKey xor seed)
            // Example: a low byte of 16 with a shift of 52 gives -36, which the wrap below turns
            // into 220, so each starting key stays in 0 to 255.
            var evenKey = ((key and 0xff) - shift)
            if (evenKey < 0) {
                evenKey = evenKey + 256
            }
            // Masking to 16 bits and shifting right by 8 isolates the second byte before the shift
            // is subtracted.
            var oddKey = (((key and 0xffff) ushr 8) - shift)
            if (oddKey < 0) {
                oddKey = oddKey + 256
            }
            var position = 0
            // Even and odd positions keep separate running keys, so each parity forms its own
            // chain.
            while (position < chars.size) {
                if ((position % 2) == 0) {
                    chars[position] = (chars[position].code xor evenKey).toChar()
                    // After each char, the key is rotated right by 3 within 8 bits and XORed with
                    // the char just decoded. Example: key 1 rotates to 32, and XOR with 'A' (65)
                    // gives 97 as the key for the next even char. Every key depends on the earlier
                    // chars of the same parity, so decoding must run in order from position 0.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                }
                else {
                    chars[position] = (chars[position].code xor oddKey).toChar()
                    // Same running-key update as the even chain, applied to odd positions only.
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                }
                position = position + 1
            }
            // The decoded text is interned before caching, so each caller gets one shared instance
            // per entry.
            decodedCache[index] = String(chars).intern()
        }
        // The slot is non-null here because it was either already filled or was filled just above.
        return decodedCache.get(index)!!
    }
}
