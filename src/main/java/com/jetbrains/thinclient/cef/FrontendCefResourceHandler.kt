/*
 * Serves a browser resource load by passing it to a backend model and streaming the answer back to
 * CEF. processRequest sends the request to RdCefBrowser.resourceRequest and, when the response
 * arrives on the callback scheduler, either continues or cancels the CEF callback.
 * getResponseHeaders then copies status, headers, length and redirect from that stored response.
 * readResponse drains one ByteBuffer and, when it is empty, asks the backend for another chunk of
 * at most the buffer's capacity, so body data moves chunk by chunk through one reused buffer. All
 * backend calls share one lifetime that cancel ends, and responseModel must be set by a successful
 * processRequest before the header or body methods run.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefResourceRequest
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.string.printToString
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.nio.ByteBuffer

/**
 * Handles resource load requests on the frontend side.
 */
internal class FrontendCefResourceHandler(
  private val browserId: Int,
  private val model: RdCefBrowser,
  private val frame: RdCefFrame?,
  private val requestId: Long,
  private val callbackScheduler: IScheduler
) : CefResourceHandler {
  /**
   * Bounds every backend request started by this handler, both the initial request and each chunk
   * fetch; it is terminated in cancel.
   */
  private val lifetime = LifetimeDefinition()

  /**
   * Remote object that contains the response data, available once the backend has answered
   * [processRequest].
   */
  private lateinit var responseModel: RdCefResponse

  /**
   * Size of the buffer where chunks of the response body are stored, configured in kilobytes
   * via [Registry].
   */
  private val packetSize = Registry.intValue(decodeString(-2069505074, 2069519861, 2069502348), 16, 1, 1024) * 1024

  /**
   * Buffer used to store the response body of this request obtained by one or more
   * [RdCefResponse.nextDataChunk] calls.
   *
   *
   * It keeps the most recently received data chunk until it is consumed (fully or partially) by
   * [readResponse] calls.
   */
  private val buffer = ByteBuffer.allocate(packetSize).flip()

  /**
   * Flag indicating that all response data has been obtained. Set to true when a chunk returned
   * by [RdCefResponse.nextDataChunk] did not fill the whole buffer.
   */
  private var eof = false

  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    log { decodeString(1176222952, -1176209034, -1176207688) + request }
    // Converts the CEF request into its model form and pairs it with the frame, which may be null.
    val resourceRequest = RdCefResourceRequest(request.toModel(), frame)
    // The result handler runs on callbackScheduler rather than on the caller's thread, so
    // responseModel is assigned there and CEF learns the outcome only through callback.
    startAndAdviseOn(model.resourceRequest, lifetime, callbackScheduler, resourceRequest) { result: RdTaskResult<RdCefResponse> ->
      when (result) {
        is RdTaskResult.Success<RdCefResponse> -> {
          responseModel = result.value
          log { decodeString(-108313505, 108320713, 108299789) + responseModel.printToString() }
          // A negative status from the backend makes the load fail through callback.cancel instead
          // of exposing headers.
          if (responseModel.status < 0) {
            callback.cancel()
          }
          else {
            // Headers are available now, the response data is read later
            callback.Continue()
          }
        }
        is RdTaskResult.Cancelled<RdCefResponse> -> {
          log { decodeString(971402587, 971382015, -971395320) }
          callback.cancel()
        }
        is RdTaskResult.Fault<RdCefResponse> -> {
          log { decodeString(694202802, -694206259, -694193178) }
          callback.cancel()
        }
      }
    }
    // Returning true tells CEF the request is being handled and that it must wait for callback,
    // which fires asynchronously from the handler above.
    return true
  }

  /**
   * Reads responseModel, so it must run only after processRequest has received a successful
   * result; before that, the lateinit field throws UninitializedPropertyAccessException.
   */
  override fun getResponseHeaders(response: CefResponse, responseLengthRef: IntRef, redirectUrlRef: StringRef) {
    log { decodeString(-501697150, 501678921, 501708759) }
    // Maps the numeric error code to a CefLoadHandler.ErrorCode through findByCode before passing
    // it to the response.
    responseModel.errorCode.let { CefLoadHandler.ErrorCode.findByCode(it) }.let { response.setError(it) }
    responseModel.status.let { response.setStatus(it) }
    responseModel.statusText.let { response.setStatusText(it) }
    responseModel.mimeType.let { response.setMimeType(it) }
    // associate keeps the last value for a repeated header name, so duplicate headers collapse
    // into one map entry.
    responseModel.headers.associate { it.name to it.value }.let { response.setHeaderMap(it) }
    // The backend's declared length is passed through unchanged; the body itself is still
    // delivered by readResponse.
    responseModel.length.let { responseLengthRef.set(it) }
    responseModel.redirectUrl.let { redirectUrlRef.set(it) }
  }

  /**
   * Read response data.
   *
   *
   * If buffered data is available, copies up to `bytesToRead` bytes of it into `dataOut`, sets
   * `bytesRead` to the number of bytes copied and returns true.
   *
   * Otherwise, unless the end of the response has been reached, sets `bytesRead` to zero,
   * requests the next data chunk from the backend and returns true; the callback is notified
   * once the chunk arrives. Returns false when all data has been read.
   */
  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    // The buffer starts flipped and empty (position 0, limit 0), so the very first call always
    // falls through to fetching a chunk.
    val remaining = buffer.remaining()
    if (remaining > 0) {
      // Copies no more than CEF asked for; for example, with 16384 bytes buffered and bytesToRead
      // 4096, 4096 bytes are copied and 12288 remain for the next calls.
      val writtenToDataOut = bytesToRead.coerceAtMost(remaining)
      buffer[dataOut, 0, writtenToDataOut]
      bytesRead.set(writtenToDataOut)
      log { decodeString(618675060, -618682577, -618661598) + writtenToDataOut + decodeString(618675061, -618691017, -618661598) }
      return true
    }
    // Zero bytes together with a true return means that data will come later via callback.
    bytesRead.set(0)

    // Buffer is exhausted and the last received chunk was the final one
    if (eof) {
      log { decodeString(-1664429930, -1664431412, 1664422606) }
      return false // Signals the end of the response to CEF
    }
    // Sets position to 0 and limit to capacity so the next chunk is written from the start; this
    // discards only data already consumed, since remaining was 0.
    buffer.clear()
    log { decodeString(-2009355857, -2009336133, 2009361398) }
    // Asks for at most buffer.capacity() bytes, which equals packetSize, so a full chunk exactly
    // fills the buffer.
    startAndAdviseOn(responseModel.nextDataChunk, lifetime, callbackScheduler, buffer.capacity()) { result: RdTaskResult<ByteArray?> ->
      when (result) {
        is RdTaskResult.Success<ByteArray?> -> {
          // Writes the chunk from position 0; because the buffer was cleared before the fetch, the
          // chunk must not exceed capacity.
          buffer.put(result.value)
          eof = buffer.hasRemaining() // A chunk that does not fill the buffer is the last one
          // Sets limit to the chunk size and position to 0 so the next readResponse can read the
          // chunk. For example, a 10000-byte chunk in a 16384-byte buffer leaves room, so eof is
          // true. A chunk of exactly 16384 bytes leaves eof false and triggers one more fetch; if
          // that chunk is empty, it sets eof with a limit of 0.
          buffer.flip()
          log { decodeString(203150256, 203140785, -203157013) + eof + "" }
          callback.Continue() // Notifies CEF that there is new data to read
        }
        is RdTaskResult.Cancelled<ByteArray?> -> {
          log { decodeString(-1377204576, -1377185895, 1377191164) }
          callback.cancel()
        }
        is RdTaskResult.Fault<ByteArray?> -> {
          log { decodeString(-1560387464, -1560383734, 1560388133) }
          callback.cancel()
        }
      }
    }
    return true
  }

  /**
   * Called by CEF to abort the request; the buffer and eof are left as they are, and only the
   * lifetime ends.
   */
  override fun cancel() {
    log { decodeString(-1100579958, 1100595877, 1100593620) }
    // Ends the lifetime passed to every startAndAdviseOn call, which covers both the header
    // request and any chunk fetch still pending.
    lifetime.terminate()
  }

  /**
   * Takes a lambda so that the message, prefixed with the browser and request ids, is built only
   * when debug logging is enabled.
   */
  private fun log(messageProvider: () -> String) {
    if (LOG.isDebugEnabled) LOG.debug(decodeString(2070022195, -2070037821, -2070033794) + browserId + decodeString(2070022192, -2070026163, -2070033794) + requestId + decodeString(2070022193, 2070037361, -2070033794) + messageProvider())
  }

  /**
   * Shared by all handler instances, so the string tables are built once for the class.
   */
  companion object {
    /**
     * Decodes one of the encoded strings of this class and caches the result.
     */
    private fun decodeString(indexPart: Int, keyPart: Int, seed: Int): String {
      // Combines indexPart with seed and a fixed mask and keeps the low 16 bits; the result must
      // be a valid index into the 31-entry tables.
      val cacheIndex = (indexPart xor seed xor 0xFFFFC240.toInt()) and '\uffff'.code
      // Each entry is decoded once, and later calls with the same index return the cached string.
      if (decodedStrings[cacheIndex] == null) {
        val encodedString = encodedStrings[cacheIndex]!!.toCharArray()
        // The low byte of the first character selects the base from the table below, which has a
        // case for every value from 0 to 255.
        val i = encodedString[0].code and 255
        val base = when (i) {
          0 -> 8
          1 -> 181
          2 -> 136
          3 -> 128
          4 -> 155
          5 -> 231
          6 -> 249
          7 -> 120
          8 -> 125
          9 -> 2
          10 -> 85
          11 -> 104
          12 -> 100
          13 -> 232
          14 -> 175
          15 -> 60
          16 -> 99
          17 -> 225
          18 -> 115
          19 -> 137
          20 -> 75
          21 -> 129
          22 -> 213
          23 -> 250
          24 -> 93
          25 -> 178
          26 -> 205
          27 -> 176
          28 -> 130
          29 -> 206
          30 -> 97
          31 -> 212
          32 -> 70
          33 -> 102
          34 -> 242
          35 -> 44
          36 -> 16
          37 -> 112
          38 -> 88
          39 -> 95
          40 -> 198
          41 -> 172
          42 -> 12
          43 -> 117
          44 -> 94
          45 -> 210
          46 -> 18
          47 -> 20
          48 -> 244
          49 -> 7
          50 -> 58
          51 -> 41
          52 -> 154
          53 -> 248
          54 -> 148
          55 -> 110
          56 -> 118
          57 -> 253
          58 -> 127
          59 -> 135
          60 -> 55
          61 -> 194
          62 -> 182
          63 -> 48
          64 -> 186
          65 -> 36
          66 -> 17
          67 -> 25
          68 -> 145
          69 -> 119
          70 -> 167
          71 -> 202
          72 -> 59
          73 -> 239
          74 -> 65
          75 -> 91
          76 -> 0
          77 -> 152
          78 -> 11
          79 -> 237
          80 -> 188
          81 -> 46
          82 -> 226
          83 -> 185
          84 -> 233
          85 -> 86
          86 -> 214
          87 -> 105
          88 -> 141
          89 -> 111
          90 -> 228
          91 -> 72
          92 -> 45
          93 -> 131
          94 -> 38
          95 -> 169
          96 -> 243
          97 -> 146
          98 -> 39
          99 -> 76
          100 -> 89
          101 -> 49
          102 -> 27
          103 -> 179
          104 -> 47
          105 -> 81
          106 -> 43
          107 -> 224
          108 -> 184
          109 -> 126
          110 -> 207
          111 -> 190
          112 -> 24
          113 -> 51
          114 -> 236
          115 -> 208
          116 -> 170
          117 -> 33
          118 -> 165
          119 -> 246
          120 -> 15
          121 -> 203
          122 -> 230
          123 -> 164
          124 -> 30
          125 -> 34
          126 -> 140
          127 -> 197
          128 -> 101
          129 -> 157
          130 -> 187
          131 -> 28
          132 -> 166
          133 -> 9
          134 -> 14
          135 -> 96
          136 -> 195
          137 -> 173
          138 -> 98
          139 -> 67
          140 -> 73
          141 -> 191
          142 -> 134
          143 -> 223
          144 -> 19
          145 -> 37
          146 -> 252
          147 -> 247
          148 -> 42
          149 -> 200
          150 -> 26
          151 -> 151
          152 -> 160
          153 -> 229
          154 -> 220
          155 -> 199
          156 -> 107
          157 -> 150
          158 -> 227
          159 -> 10
          160 -> 123
          161 -> 109
          162 -> 149
          163 -> 196
          164 -> 80
          165 -> 124
          166 -> 62
          167 -> 218
          168 -> 84
          169 -> 216
          170 -> 139
          171 -> 251
          172 -> 40
          173 -> 177
          174 -> 219
          175 -> 64
          176 -> 23
          177 -> 50
          178 -> 90
          179 -> 221
          180 -> 168
          181 -> 66
          182 -> 156
          183 -> 63
          184 -> 57
          185 -> 217
          186 -> 13
          187 -> 163
          188 -> 53
          189 -> 193
          190 -> 161
          191 -> 29
          192 -> 69
          193 -> 222
          194 -> 189
          195 -> 241
          196 -> 92
          197 -> 138
          198 -> 153
          199 -> 121
          200 -> 71
          201 -> 255
          202 -> 82
          203 -> 74
          204 -> 35
          205 -> 201
          206 -> 61
          207 -> 68
          208 -> 103
          209 -> 180
          210 -> 158
          211 -> 122
          212 -> 114
          213 -> 133
          214 -> 144
          215 -> 162
          216 -> 79
          217 -> 192
          218 -> 147
          219 -> 245
          220 -> 235
          221 -> 5
          222 -> 54
          223 -> 56
          224 -> 211
          225 -> 1
          226 -> 83
          227 -> 143
          228 -> 31
          229 -> 22
          230 -> 78
          231 -> 6
          232 -> 32
          233 -> 4
          234 -> 240
          235 -> 132
          236 -> 87
          237 -> 21
          238 -> 215
          239 -> 142
          240 -> 183
          241 -> 204
          242 -> 254
          243 -> 116
          244 -> 52
          245 -> 174
          246 -> 171
          247 -> 234
          248 -> 113
          249 -> 209
          250 -> 159
          251 -> 3
          252 -> 77
          253 -> 108
          254 -> 106
          else -> // 255
            238
        }
        // keyPart is combined with seed, and the two low bytes of the result become the starting
        // keys for even and odd positions.
        val mixedKey = keyPart xor seed
        // Subtracting base wraps into 0..255; for example, a low byte of 10 with base 20 gives
        // -10, which is corrected to 246.
        var evenKey = (mixedKey and 0xFF) - base
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixedKey and 0xFFFF) ushr 8) - base
        if (oddKey < 0) oddKey += 256
        // Even and odd positions use two separate keys, so each parity has its own key sequence.
        for (j in encodedString.indices) {
          if (j % 2 == 0) {
            encodedString[j] = (encodedString[j].code xor evenKey).toChar()
            // Rotates the 8-bit key right by 3 (for example, 1 becomes 32), then mixes in the
            // character just decoded, so each key depends on all earlier characters of that
            // parity.
            val shifted = (evenKey ushr 3) or (evenKey shl 5)
            evenKey = (shifted xor encodedString[j].code) and 255
          }
          else {
            encodedString[j] = (encodedString[j].code xor oddKey).toChar()
            val shifted = (oddKey ushr 3) or (oddKey shl 5)
            oddKey = (shifted xor encodedString[j].code) and 255
          }
        }
        // Interning lets equal decoded strings share one instance.
        decodedStrings[cacheIndex] = String(encodedString).intern()
      }
      return decodedStrings[cacheIndex]!!
    }

    /**
     * Encoded form of each string, indexed by the value computed in decodeString and filled once
     * in init.
     */
    private val encodedStrings: Array<String?>
    /**
     * Cache of decoded strings with the same indexes as encodedStrings; each entry is null until
     * first use.
     */
    private val decodedStrings: Array<String?>

    // Splits the two length-prefixed data blocks into the encoded strings
    init {
      var encodedStringsData = ""
      // Holds up to 31 strings, so the two data blocks together must not yield more than that.
      val strings = arrayOfNulls<String>(31)
      var count = 0
      var length = 5
      var seed = 75
      // -1 while the first data block is read, 0 while the second one is read
      var blockPhase = -1
      var i = -1
      while (true) {
        i++
        val chars = encodedStringsData.substring(i, i + length).toCharArray()
        var j = 0
        do {
          // Each character is XORed with seed combined with one of seven constants, chosen by its
          // position modulo 7.
          chars[j] = (chars[j].code xor (seed xor when (j % 7) { 0 -> 33; 1 -> 89; 2 -> 42; 3 -> 127; 4 -> 101; 5 -> 124; else -> 34 })).toChar()
          j++
        } while (j < chars.size)
        strings[count++] = String(chars).intern()
        i += length
        if (i < encodedStringsData.length) {
          // The character after each string gives the next string's length, and the i++ at the top
          // of the loop then skips past it.
          length = encodedStringsData[i].code
        }
        else if (blockPhase != 0) {
          encodedStringsData = ""
          length = 19
          i = -1
          seed = 56
          blockPhase = 0
        }
        else {
          break
        }
      }
      encodedStrings = strings
      // The cache starts empty and has the same size as encodedStrings.
      decodedStrings = arrayOfNulls(31)
    }
  }
}
