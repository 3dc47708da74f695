/*
 * Adapts a remote managed-cache service to the ManagedCache interface for byte-array keys and
 * values, scoped to one project. Building the object at once launches, in the given coroutine
 * scope, the remote call that creates the cache and returns its current entries as a flow. entries
 * waits for that result. put, get and remove first wait for the same creation step to finish, then
 * call the remote API with the shared cache id. The companion object holds the string table used
 * to build that id; the table is filled once when the companion loads, and each string is worked
 * out the first time its index is asked for.
 */
package com.jetbrains.thinclient.util

import com.intellij.openapi.project.Project
import com.intellij.platform.managed.cache.CacheId
import com.intellij.platform.managed.cache.RemoteManagedCacheApi
import com.intellij.platform.managed.cache.RemoteManagedCacheBuildParams
import com.intellij.platform.project.projectId
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

class RemoteCache(
  cacheName: String,
  serDeVersion: Int,
  coroutineScope: CoroutineScope,
  project: Project,
) : ManagedCache<ByteArray, ByteArray> {
  /**
   * The id joins the caller's cache name with a suffix from the companion's string table and pairs
   * it with this project's id, so every remote call below names both.
   */
  private val cacheId = CacheId(
    cacheName + decodeString(-1604493244, 1604506367, 90373097326720L.toInt()),
    project.projectId(),
  )

  /**
   * async uses its default start mode, so the creation request begins as soon as the object is
   * built rather than on first use. Its lifetime follows coroutineScope, so cancelling that scope
   * cancels a pending request.
   */
  private val remoteContentDeferred: Deferred<Flow<Pair<ByteArray, ByteArray>>> = coroutineScope.async {
    RemoteManagedCacheApi.getInstance().createCacheAndProvideEntries(
      cacheId,
      RemoteManagedCacheBuildParams(serDeVersion),
    )
  }

  /**
   * await rethrows any failure of the creation request to callers of entries. Once the request has
   * completed, every call returns the same flow object.
   */
  override suspend fun entries(): Flow<Pair<ByteArray, ByteArray>> {
    return remoteContentDeferred.await()
  }

  /**
   * join only suspends until creation completes and, unlike await, does not rethrow the creation's
   * failure, so put, get and remove go on to the remote API either way. It throws
   * CancellationException only if the calling coroutine is cancelled while waiting.
   */
  private suspend fun ensureReadyForWork() {
    remoteContentDeferred.join()
  }

  /**
   * Waiting first keeps a write from being sent before the creation request has finished.
   */
  override suspend fun put(key: ByteArray, value: ByteArray) {
    ensureReadyForWork()
    RemoteManagedCacheApi.getInstance().put(cacheId, key, value)
  }

  override suspend fun get(key: ByteArray): ByteArray? {
    ensureReadyForWork()
    return RemoteManagedCacheApi.getInstance().get(cacheId, key)
  }

  /**
   * Removal is sent as a put with a null value rather than through a separate call.
   */
  override suspend fun remove(key: ByteArray) {
    ensureReadyForWork()
    RemoteManagedCacheApi.getInstance().put(cacheId, key, null)
  }

  private companion object {

    // Per-position masks applied when unpacking the encoded string table
    private val partMasks: IntArray = intArrayOf(90, 25, 87, 77, 90, 119, 124)

    // Encoded string table, unpacked from two packed strings
    private val encodedStrings: kotlin.Array<String?> = kotlin.arrayOfNulls<String>(6).also {
      // The second call writes its parts after those of the first, starting at the index the first
      // call returned.
      val count = unpackStrings("", 9, 83, it, 0)
      unpackStrings("", 47, 103, it, count)
    }

    // Decoded strings, filled on first use
    private val decodedStrings: kotlin.Array<String?> = kotlin.arrayOfNulls<String>(6)

    // Splits a packed string into parts; after each part one char gives the length of the next part
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, out: kotlin.Array<String?>, start: Int): Int {
      var index = start
      var length = firstLength
      var pos = 0
      while (true) {
        // Each part is the next length chars from pos. The first part's length comes from
        // firstLength; later lengths are read from the packed string.
        val part = packed.substring(pos, pos + length).toCharArray()
        var i = 0
        do {
          // Each char is xored with key combined with the mask for its position modulo 7, so a
          // part longer than seven chars reuses the masks in order.
          part[i] = (part[i].code xor (key xor partMasks[i % 7])).toChar()
          i++
        } while (i < part.size)
        out[index++] = String(part).intern()
        pos += length
        // Returns the next free slot in out, which a caller can pass as start to a following call.
        if (pos >= packed.length) {
          return index
        }
        // The char right after a part holds the next part's length as its code value.
        length = packed[pos].code
        pos++
      }
    }

    /**
     * Works a string out only the first time its index is requested and keeps it in
     * decodedStrings, so later calls for that index return the same interned instance.
     */
    private fun decodeString(indexKey: Int, key: Int, salt: Int): String {
      // Only the low 16 bits select the slot, and the result has to be below 6 to fall inside the
      // arrays.
      val index = (indexKey xor salt xor 26823) and 65535
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first char picks an offset from a fixed table of 256 cases. The
        // first char is then transformed like every other char.
        val offset = when (chars.get(0).code and 255) {
          0 -> 105
          1 -> 208
          2 -> 153
          3 -> 199
          4 -> 100
          5 -> 104
          6 -> 149
          7 -> 123
          8 -> 125
          9 -> 242
          10 -> 1
          11 -> 122
          12 -> 141
          13 -> 135
          14 -> 205
          15 -> 134
          16 -> 38
          17 -> 35
          18 -> 190
          19 -> 147
          20 -> 127
          21 -> 166
          22 -> 174
          23 -> 49
          24 -> 183
          25 -> 233
          26 -> 225
          27 -> 206
          28 -> 162
          29 -> 111
          30 -> 75
          31 -> 94
          32 -> 11
          33 -> 253
          34 -> 130
          35 -> 249
          36 -> 159
          37 -> 101
          38 -> 224
          39 -> 114
          40 -> 186
          41 -> 245
          42 -> 238
          43 -> 240
          44 -> 66
          45 -> 129
          46 -> 37
          47 -> 124
          48 -> 229
          49 -> 252
          50 -> 14
          51 -> 90
          52 -> 202
          53 -> 36
          54 -> 128
          55 -> 9
          56 -> 244
          57 -> 80
          58 -> 197
          59 -> 29
          60 -> 119
          61 -> 2
          62 -> 62
          63 -> 203
          64 -> 239
          65 -> 182
          66 -> 58
          67 -> 84
          68 -> 139
          69 -> 23
          70 -> 41
          71 -> 88
          72 -> 173
          73 -> 69
          74 -> 179
          75 -> 52
          76 -> 50
          77 -> 106
          78 -> 237
          79 -> 192
          80 -> 198
          81 -> 32
          82 -> 195
          83 -> 217
          84 -> 68
          85 -> 142
          86 -> 223
          87 -> 112
          88 -> 120
          89 -> 118
          90 -> 16
          91 -> 196
          92 -> 246
          93 -> 193
          94 -> 93
          95 -> 248
          96 -> 138
          97 -> 250
          98 -> 85
          99 -> 121
          100 -> 44
          101 -> 13
          102 -> 99
          103 -> 73
          104 -> 21
          105 -> 176
          106 -> 254
          107 -> 110
          108 -> 28
          109 -> 107
          110 -> 30
          111 -> 156
          112 -> 4
          113 -> 144
          114 -> 20
          115 -> 227
          116 -> 22
          117 -> 161
          118 -> 17
          119 -> 143
          120 -> 175
          121 -> 222
          122 -> 0
          123 -> 172
          124 -> 210
          125 -> 47
          126 -> 45
          127 -> 97
          128 -> 53
          129 -> 189
          130 -> 46
          131 -> 157
          132 -> 136
          133 -> 194
          134 -> 34
          135 -> 77
          136 -> 154
          137 -> 177
          138 -> 81
          139 -> 54
          140 -> 86
          141 -> 215
          142 -> 59
          143 -> 115
          144 -> 10
          145 -> 170
          146 -> 218
          147 -> 220
          148 -> 109
          149 -> 216
          150 -> 187
          151 -> 42
          152 -> 204
          153 -> 92
          154 -> 160
          155 -> 40
          156 -> 25
          157 -> 113
          158 -> 168
          159 -> 185
          160 -> 207
          161 -> 24
          162 -> 191
          163 -> 117
          164 -> 18
          165 -> 180
          166 -> 79
          167 -> 78
          168 -> 51
          169 -> 76
          170 -> 167
          171 -> 72
          172 -> 226
          173 -> 234
          174 -> 255
          175 -> 163
          176 -> 39
          177 -> 131
          178 -> 82
          179 -> 209
          180 -> 15
          181 -> 221
          182 -> 165
          183 -> 61
          184 -> 137
          185 -> 98
          186 -> 200
          187 -> 150
          188 -> 71
          189 -> 74
          190 -> 65
          191 -> 211
          192 -> 230
          193 -> 152
          194 -> 243
          195 -> 87
          196 -> 102
          197 -> 235
          198 -> 27
          199 -> 26
          200 -> 116
          201 -> 232
          202 -> 231
          203 -> 151
          204 -> 91
          205 -> 6
          206 -> 251
          207 -> 213
          208 -> 171
          209 -> 212
          210 -> 3
          211 -> 95
          212 -> 126
          213 -> 67
          214 -> 55
          215 -> 56
          216 -> 146
          217 -> 64
          218 -> 63
          219 -> 12
          220 -> 133
          221 -> 184
          222 -> 33
          223 -> 155
          224 -> 70
          225 -> 236
          226 -> 8
          227 -> 219
          228 -> 60
          229 -> 83
          230 -> 188
          231 -> 132
          232 -> 43
          233 -> 148
          234 -> 164
          235 -> 19
          236 -> 96
          237 -> 108
          238 -> 103
          239 -> 145
          240 -> 241
          241 -> 7
          242 -> 158
          243 -> 5
          244 -> 228
          245 -> 31
          246 -> 247
          247 -> 48
          248 -> 214
          249 -> 57
          250 -> 181
          251 -> 178
          252 -> 169
          253 -> 201
          254 -> 140
          else -> 89
        }
        val mixed = key xor salt
        // evenKey is the low byte of key xor salt minus the offset, wrapped into 0..255. For
        // example, a byte of 10 with an offset of 30 gives -20, which becomes 236.
        var evenKey = (mixed and 255) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        // oddKey uses the second byte of key xor salt in the same way.
        var oddKey = ((mixed and 65535) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys, so changing one parity's key leaves
        // the other unaffected.
        for (i in chars.indices) {
          val c = chars.get(i)
          if (i % 2 == 0) {
            chars.set(i, (c.code xor evenKey).toChar())
            // The key is rotated right by three bits within a byte and then mixed with the char
            // just produced. Each output at this parity therefore depends on all earlier outputs
            // at the same parity.
            evenKey = (evenKey shr 3 or (evenKey shl 5) xor chars.get(i).code) and 255
          }
          else {
            chars.set(i, (c.code xor oddKey).toChar())
            oddKey = (oddKey shr 3 or (oddKey shl 5) xor chars.get(i).code) and 255
          }
        }
        // Storing the result means the offset lookup and key stream run only once per index.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
