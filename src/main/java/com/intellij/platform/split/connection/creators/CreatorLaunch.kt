/*
 * Launches one transport creator on its own nested lifetime and drives its connector through
 * registration and readiness until it either completes the shared result future or is reported to
 * the registry as finished. run opens the connector, hands it to TransportCreatorRegistry for
 * registration and the ready wait, then tries to complete resultFuture. The shared failedCount,
 * registry and future are passed to onCreatorFinished on each path that gives up. Log texts come
 * from the companion's cached string table, which the companion init fills before any lookup.
 */
package com.intellij.platform.split.connection.creators

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.cancellation.CancellationException

/**
 * One instance wraps one creator attempt: label prefixes every log line, and attempts is forwarded
 * to the connector before registration.
 */
class CreatorLaunch(
  private val definition: LifetimeDefinition,
  private val creator: TransportCreator,
  private val label: String,
  private val attempts: Int,
  private val registry: TransportCreatorRegistry,
  private val resultFuture: CompletableFuture<SessionConnector>,
  private val failedCount: AtomicInteger,
  private val callerInfo: String,
) {
  companion object {
    /**
     * Returns the table string at the index derived from id and key, decoding it on first use and
     * caching it, so later calls that map to the same index get the cached string whatever seed
     * they pass.
     */
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits are kept, and the result must fall below 18, the size of encoded and
      // decoded, or the array access throws.
      val index = (id xor key xor -0x4dbd) and 65535
      if (decoded[index] == null) {
        val chars = (encoded[index]!!).toCharArray();
        // The low byte of the first stored char picks an offset from this fixed mapping; a byte of
        // 255 takes the else branch.
        val tableValue = when ((chars[0].code and 255)) {
          0 -> 139
          1 -> 246
          2 -> 114
          3 -> 227
          4 -> 192
          5 -> 118
          6 -> 138
          7 -> 189
          8 -> 244
          9 -> 216
          10 -> 253
          11 -> 212
          12 -> 28
          13 -> 241
          14 -> 92
          15 -> 132
          16 -> 172
          17 -> 228
          18 -> 51
          19 -> 33
          20 -> 226
          21 -> 123
          22 -> 64
          23 -> 80
          24 -> 207
          25 -> 107
          26 -> 179
          27 -> 78
          28 -> 157
          29 -> 161
          30 -> 95
          31 -> 117
          32 -> 206
          33 -> 137
          34 -> 147
          35 -> 230
          36 -> 151
          37 -> 18
          38 -> 136
          39 -> 208
          40 -> 198
          41 -> 255
          42 -> 15
          43 -> 203
          44 -> 142
          45 -> 27
          46 -> 213
          47 -> 97
          48 -> 6
          49 -> 145
          50 -> 220
          51 -> 236
          52 -> 124
          53 -> 49
          54 -> 83
          55 -> 175
          56 -> 34
          57 -> 168
          58 -> 134
          59 -> 184
          60 -> 231
          61 -> 181
          62 -> 82
          63 -> 44
          64 -> 109
          65 -> 12
          66 -> 93
          67 -> 221
          68 -> 42
          69 -> 110
          70 -> 17
          71 -> 155
          72 -> 77
          73 -> 30
          74 -> 0
          75 -> 66
          76 -> 237
          77 -> 101
          78 -> 140
          79 -> 214
          80 -> 75
          81 -> 182
          82 -> 165
          83 -> 232
          84 -> 87
          85 -> 40
          86 -> 54
          87 -> 174
          88 -> 106
          89 -> 186
          90 -> 191
          91 -> 2
          92 -> 133
          93 -> 234
          94 -> 199
          95 -> 37
          96 -> 60
          97 -> 131
          98 -> 238
          99 -> 195
          100 -> 148
          101 -> 68
          102 -> 173
          103 -> 25
          104 -> 127
          105 -> 65
          106 -> 21
          107 -> 249
          108 -> 53
          109 -> 204
          110 -> 211
          111 -> 31
          112 -> 156
          113 -> 144
          114 -> 210
          115 -> 171
          116 -> 5
          117 -> 102
          118 -> 153
          119 -> 3
          120 -> 100
          121 -> 169
          122 -> 71
          123 -> 178
          124 -> 85
          125 -> 162
          126 -> 243
          127 -> 72
          128 -> 23
          129 -> 81
          130 -> 69
          131 -> 99
          132 -> 14
          133 -> 233
          134 -> 79
          135 -> 98
          136 -> 91
          137 -> 159
          138 -> 183
          139 -> 19
          140 -> 187
          141 -> 1
          142 -> 193
          143 -> 176
          144 -> 89
          145 -> 128
          146 -> 201
          147 -> 126
          148 -> 239
          149 -> 194
          150 -> 90
          151 -> 115
          152 -> 197
          153 -> 36
          154 -> 73
          155 -> 225
          156 -> 52
          157 -> 103
          158 -> 94
          159 -> 218
          160 -> 7
          161 -> 190
          162 -> 55
          163 -> 62
          164 -> 202
          165 -> 32
          166 -> 235
          167 -> 164
          168 -> 149
          169 -> 105
          170 -> 120
          171 -> 45
          172 -> 57
          173 -> 24
          174 -> 63
          175 -> 150
          176 -> 56
          177 -> 143
          178 -> 111
          179 -> 22
          180 -> 152
          181 -> 167
          182 -> 8
          183 -> 43
          184 -> 215
          185 -> 108
          186 -> 26
          187 -> 86
          188 -> 76
          189 -> 188
          190 -> 158
          191 -> 254
          192 -> 13
          193 -> 163
          194 -> 41
          195 -> 121
          196 -> 88
          197 -> 245
          198 -> 180
          199 -> 84
          200 -> 250
          201 -> 104
          202 -> 125
          203 -> 50
          204 -> 129
          205 -> 112
          206 -> 247
          207 -> 20
          208 -> 48
          209 -> 59
          210 -> 58
          211 -> 35
          212 -> 252
          213 -> 205
          214 -> 251
          215 -> 46
          216 -> 222
          217 -> 122
          218 -> 113
          219 -> 219
          220 -> 170
          221 -> 11
          222 -> 160
          223 -> 74
          224 -> 240
          225 -> 154
          226 -> 9
          227 -> 141
          228 -> 39
          229 -> 16
          230 -> 10
          231 -> 248
          232 -> 223
          233 -> 196
          234 -> 61
          235 -> 47
          236 -> 38
          237 -> 146
          238 -> 70
          239 -> 224
          240 -> 200
          241 -> 67
          242 -> 135
          243 -> 116
          244 -> 209
          245 -> 177
          246 -> 229
          247 -> 242
          248 -> 119
          249 -> 29
          250 -> 217
          251 -> 166
          252 -> 185
          253 -> 96
          254 -> 130
          else -> 4
        };
        val offset = tableValue
        // seed and key together supply two starting bytes: the low byte for even positions and the
        // next byte for odd ones.
        val mixed = seed xor key
        // The subtraction wraps into 0..255; for example, a low byte of 10 with an offset of 139
        // gives -129, which becomes 127.
        var evenKey = (mixed and 255) - offset;
        if (evenKey < 0) {
          evenKey += 256
        };
        var oddKey = ((mixed and 65535) ushr 8) - offset;
        if (oddKey < 0) {
          oddKey += 256
        };
        // Even and odd positions run two independent key streams, so each char depends only on the
        // earlier decoded chars of its own parity.
        for (pos in chars.indices) {
          val ch = chars[pos]
          if ((pos % 2 == 0)) {
            chars[pos] = (ch.code xor evenKey).toChar()
            // The key is rotated right by three bits within a byte, then mixed with the
            // just-decoded char; a key of 1 rotates to 32 before the xor.
            evenKey = ((((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 255);
          } else {
            chars[pos] = (ch.code xor oddKey).toChar()
            oddKey = ((((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 255);
          }
        };
        // Interning lets repeated lookups share one String instance.
        decoded[index] = String(chars).intern();
      };
      return decoded[index]!!;
    }

    /**
     * Both arrays have 18 slots: encoded is filled once by init, and decoded fills lazily, one
     * index at a time.
     */
    private val encoded: Array<String?> = arrayOfNulls(18)
    private val decoded: Array<String?> = arrayOfNulls(18);

    init {
      // the table is packed as two blocks of length-prefixed, xor-masked entries
      var count = 0
      count = unpack("", 21, 2, count)
      unpack("", 25, 8, count)
    }

    /**
     * Reads one entry of length chars from pos, unmasks it and stores it in the next encoded slot.
     * It returns the next free slot, so the second block continues where the first stopped.
     */
    private fun unpack(packed: String, firstLength: Int, mask: Int, start: Int): Int {
      var count = start
      var length = firstLength
      var pos = -1
      while (true) {
        pos++
        val chars = packed.substring(pos, pos + length).toCharArray()
        var k = 0
        do {
          // The mask is combined with a salt that cycles through seven values by position in the
          // entry.
          val salt = when (k % 7) {
            0 -> 35
            1 -> 64
            2 -> 64
            3 -> 7
            4 -> 104
            5 -> 61
            else -> 90
          }
          chars[k] = (chars[k].code xor (mask xor salt)).toChar()
          k++
        } while (k < chars.size)
        encoded[count++] = String(chars).intern()
        pos += length
        // Once the position after an entry reaches the end of packed, the block is done; otherwise
        // the char at that position gives the next entry's length.
        if (pos >= packed.length) {
          return count
        }
        length = packed[pos].code
      }
    }
  }

  /**
   * Kept so the catch block can pass the same nested lifetime to onCreatorFinished; it is assigned
   * before the try, so the non-null assertions below hold.
   */
  private var nestedLifetime: LifetimeDefinition? = null

  /**
   * Suspends while the creator opens and while the registry waits for readiness. The returns
   * inside also leave run itself, since also is inline.
   */
  suspend fun run() {
    if (ConnectionLog.log.isDebugEnabled) {
      ConnectionLog.log.debug(label + decodeString(-1852281240 - 29305, 1852281240 + 57332, 1852328364), null)
    }
    // The creator gets a nested lifetime, so this attempt can be torn down without ending
    // definition.
    val lifetime = definition.createNested().also { nestedLifetime = it }
    // leaving without a connector closes with its own debug message instead of the common one
    var finishedWithoutConnector = false
    try {
      if (ConnectionLog.log.isDebugEnabled) {
        ConnectionLog.log.debug(label + decodeString(-1852281240 - 29306, 1852281240 + 47129, 1852328364) + creator.name, null)
      }
      creator.open(lifetime).also { connector ->
        ConnectionLog.log.info(label + decodeString(-1852281240 - 29307, 1852281240 + 44054, 1852328364) + connector?.name)

        // A null connector means the creator produced nothing. It counts as a finished attempt and
        // sets the flag that picks the finally block's message.
        if (connector == null) {
          if (ConnectionLog.log.isDebugEnabled) {
            ConnectionLog.log.debug(label + decodeString(-1852281240 - 29308, -1852281240 - 32971, 1852328364), null)
          }
          TransportCreatorRegistry.onCreatorFinished(failedCount, registry, resultFuture, callerInfo, attempts, label, creator, nestedLifetime!!)
          finishedWithoutConnector = true
          return
        }

        // The attempt count is set before the connector is registered or awaited.
        connector.setAttempts(attempts)

        TransportCreatorRegistry.registerTransportFor(registry, label, connector)
        // Registration comes first, and the ready wait uses the same label and connector.
        val isReady = TransportCreatorRegistry.awaitReadyOf(registry, label, connector)
        if (!isReady) {
          ConnectionLog.log.info(label + decodeString(-1852281240 - 29310, -1852281240 - 48957, 1852328364) + connector.name
                                 + decodeString(-1852281240 - 29311, 1852281240 + 41666, 1852328364))
          TransportCreatorRegistry.onCreatorFinished(failedCount, registry, resultFuture, callerInfo, attempts, label, creator, nestedLifetime!!)
          return
        }

        ConnectionLog.log.info(label + decodeString(-1852281240 - 29313, -1852281240 - 41315, 1852328364) + connector.name
                               + decodeString(-1852281240 - 29314, 1852281240 + 60710, 1852328364))
        // complete returns false when another launch has already completed the shared future, so
        // only the first ready connector is handed out.
        val completed = resultFuture.complete(connector)
        if (ConnectionLog.log.isDebugEnabled) {
          ConnectionLog.log.debug(label + decodeString(-1852281240 - 29315, 1852281240 + 51716, 1852328364) + connector.name
                                  + decodeString(-1852281240 - 29316, 1852281240 + 60976, 1852328364) + completed, null)
        }
        if (!completed) {
          ConnectionLog.log.warn(label + decodeString(-1852281240 - 29317, -1852281240 - 44355, 1852328364) + connector.name
                                 + decodeString(-1852281240 - 29318, 1852281240 + 48794, 1852328364))
          // This connector was not handed out, so its backend lifetime is terminated here before
          // the attempt is reported as finished.
          connector.getBackendLifetime().terminate()
          TransportCreatorRegistry.onCreatorFinished(failedCount, registry, resultFuture, callerInfo, attempts, label, creator, nestedLifetime!!)
          return
        }

        ConnectionLog.log.info(label + decodeString(-1852281240 - 29319, -1852281240 - 30688, 1852328364) + connector.name)
      }
    }
    catch (err: Throwable) {
      // Any throwable from open, registration or the ready wait lands here, is logged at debug
      // level with its cause, and is reported to the registry.
      ConnectionLog.log.debug(label + decodeString(-1852281240 - 29320, 1852281240 + 45175, 1852328364) + creator.name
                              + decodeString(-1852281240 - 29289, 1852281240 + 37744, 1852328364) + err.message, err)
      TransportCreatorRegistry.onCreatorFinished(failedCount, registry, resultFuture, callerInfo, attempts, label, creator, nestedLifetime!!)
      // Cancellation is rethrown so the coroutine still cancels; every other error ends here once
      // the registry has been told.
      if (err is CancellationException) throw err
    }
    finally {
      // Runs on every exit, success included; only the null-connector path uses the alternate
      // message.
      if (ConnectionLog.log.isDebugEnabled) {
        if (finishedWithoutConnector) {
          ConnectionLog.log.debug(label + decodeString(-1852281240 - 29309, 1852281240 + 52300, 1852328364), null)
        }
        else {
          ConnectionLog.log.debug(label + decodeString(-1852281240 - 29312, 1852281240 + 59483, 1852328364), null)
        }
      }
    }
  }
}
