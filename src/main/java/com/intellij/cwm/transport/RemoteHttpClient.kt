/*
 * Sends connect, disconnect, query, data, session-close and one-time-token requests to a remote
 * server over HTTP. Each call builds its request against the URI from the settings; connect,
 * disconnect and closeSession also send the client id and secret from those settings. connect and
 * disconnect send a reduced fallback request when the main request throws IOException, and they
 * log any other failure instead of throwing it. Query, data and session-close calls go through
 * executeRequest, which turns a 404 response into EndpointNotFoundException. The companion object
 * holds masked message texts for logs and precondition failures; they are unpacked when the
 * companion initializes, and each one is decoded on first use and then cached.
 */
package com.intellij.cwm.transport

import com.intellij.cwm.client.transport.requests.CloseSessionRequest
import com.intellij.cwm.client.transport.requests.ConnectRequest
import com.intellij.cwm.client.transport.requests.DataRequest
import com.intellij.cwm.client.transport.requests.DisconnectRequest
import com.intellij.cwm.client.transport.requests.FallbackConnectRequest
import com.intellij.cwm.client.transport.requests.FallbackDisconnectRequest
import com.intellij.cwm.client.transport.requests.HttpRequest
import com.intellij.cwm.client.transport.requests.OneTimeTokenRequest
import com.intellij.cwm.client.transport.requests.QueryRequest
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.model.CloseSessionPayload
import com.jetbrains.codeWithMe.model.ConnectPayload
import com.jetbrains.codeWithMe.model.DataPayload
import com.jetbrains.codeWithMe.model.DataResponse
import com.jetbrains.codeWithMe.model.DisconnectPayload
import com.jetbrains.codeWithMe.model.FallbackConnectPayload
import com.jetbrains.codeWithMe.model.FallbackDisconnectPayload
import com.jetbrains.codeWithMe.model.OneTimeTokenResponse
import com.jetbrains.codeWithMe.model.QueryPayload
import com.jetbrains.codeWithMe.model.QueryResponse
import com.jetbrains.codeWithMe.model.StringValue
import com.jetbrains.codeWithMe.model.Transport
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI

class RemoteHttpClient(private val settings: ConnectionSettings) : CwmClientBase(settings), ClientConnector {
  /**
   * A new URI is parsed from settings.getServerUrl() on every call, so each request reads the
   * current server URL. A malformed URL makes the URI constructor throw URISyntaxException.
   */
  override fun getUri(): URI = URI(settings.getServerUrl())

  override fun connect(
    transport: Transport,
    connectionClientId: String,
    connectedClientMoniker: String?,
    connectedUserSubject: String?
  ) {
    // The credentials check sits outside the try block. If the settings do not implement
    // ClientCredentials, the IllegalArgumentException reaches the caller instead of being logged.
    requireNotNull(settings as? ClientCredentials) { decodeString(
      -134084610 - -26112,
      -134084610 - -4014,
      29214501615923L.toInt()) }.let {
    try {
      // An HTTP error response comes back through executeRequest, either as
      // EndpointNotFoundException or as the original exception. Unless that exception is an
      // IOException, it falls through to the Throwable branch below.
      executeRequest<EmptyResponse>(
        ConnectRequest(getUri(),
          ConnectPayload(it.getId(),  it.getSecret(), transport, connectionClientId,
            connectedClientMoniker?.let(::StringValue),
            connectedUserSubject?.let(::StringValue)),
        )
      )
    } catch (e: IOException) {
      // The fallback payload carries only the transport and client id, with no id, secret, moniker
      // or subject. It is sent through performRequest directly, so its HTTP errors are not mapped
      // by handleError. Because it runs inside a catch block, any exception it throws escapes
      // connect.
      logger.info(decodeString(
        -134084610 - -26107,
        134084610 - 16095,
        29214501615923L.toInt()), e)
      // On an I/O failure the fallback request is sent instead
      performRequest<EmptyResponse>(FallbackConnectRequest(getUri(), FallbackConnectPayload(transport, connectionClientId)))
    }
    catch (e: Throwable) {
      // Every other failure is logged at warn level and connect returns normally. Callers
      // therefore cannot tell from connect whether the connection was registered.
      logger.warn(decodeString(
        -134084610 - -26106,
        -134084610 - -3365,
        29214501615923L.toInt()), e)
    }
    }
  }

  override fun disconnect(
    transport: Transport,
    connectionTimeMs: Long,
    disconnectReason: String,
    connectionClientId: String,
    disconnectedClientMoniker: String?,
    disconnectedUserSubject: String?
  ) {
    // As in connect, a missing ClientCredentials implementation fails before the try block and
    // reaches the caller.
    requireNotNull(settings as? ClientCredentials) { decodeString(
      -200274960 + -(-4938).toChar().code,
      -200274960 + -(-2908).toChar().code,
      109534751280125L.toInt()
    ) }.let {
    try {
      // The main payload adds connection time and reason to the credentials, transport, client id
      // and optional moniker and subject. Each optional value is wrapped in StringValue only when
      // it is not null.
      executeRequest<EmptyResponse>(
        DisconnectRequest(getUri(),
          DisconnectPayload(
              it.getId(),     it.getSecret(), transport, connectionTimeMs, disconnectReason, connectionClientId,
              disconnectedClientMoniker?.let(::StringValue),
              disconnectedUserSubject?.let(::StringValue)),
        )
      )
    } catch (e: IOException) {
      // The fallback request keeps the timing, reason, transport and client id but drops the
      // credentials and the moniker and subject. Its exceptions escape disconnect.
      logger.info(decodeString(
        -200274960 + -(-4937).toChar().code,
        200274960 + (-17484).toChar().code,
        109534751280125L.toInt()
      ), e)
      // On an I/O failure the fallback request is sent instead
      performRequest<EmptyResponse>(FallbackDisconnectRequest(getUri(), FallbackDisconnectPayload(transport, connectionTimeMs, disconnectReason, connectionClientId)))
    }
    catch (e: Throwable) {
      // Non-IO failures are logged and swallowed, so disconnect never reports them to the caller.
      logger.warn(decodeString(
        -200274960 + -(-4936).toChar().code,
        200274960 + (-982).toChar().code,
        109534751280125L.toInt()
      ), e)
    }
    }
  }

  override fun sendRequest(
    request: QueryPayload
  ): QueryResponse {
    // Needs no credentials. Unlike connect, errors are not caught here, so a 404 reaches the
    // caller as EndpointNotFoundException.
    return executeRequest(QueryRequest(getUri(), request))
  }

  override fun sendPayloadRequest(request: DataPayload): DataResponse {
    // Sends the payload the same way as sendRequest, with the same error behavior.
    return executeRequest(DataRequest(getUri(), request))
  }

  override fun closeSession() {
    // closeSession has no fallback and no catch. A credentials failure, an IOException or a mapped
    // HTTP error all propagate to the caller.
    requireNotNull(settings as? ClientCredentials) { decodeString(
      -1313583540 - -(-13491).toChar().code,
      -1313583540 - -(-15453).toChar().code,
      136186136546654L.toInt()
    ) }.let {
      executeRequest<EmptyResponse>(CloseSessionRequest(getUri(), CloseSessionPayload(it.getId(), it.getSecret())))
    }
  }

  override fun exchangeOneTimeToken(oneTimeToken: String): OneTimeTokenResponse {
    // Requires OneTimeTokenSettings rather than ClientCredentials, and the token request itself
    // carries no id or secret.
    require(settings is OneTimeTokenSettings) { decodeString(
      -208925580 - -(-20456).toChar().code,
      -208925580 - -(-21948).toChar().code,
      90735687985229L.toInt()
    ) }
    // Calls performRequest directly, so a 404 reaches the caller as ErrorHttpResponseException
    // rather than EndpointNotFoundException. Only the first element of the result is used.
    return performRequest<OneTimeTokenResponse>(OneTimeTokenRequest(getUri(), oneTimeToken)).let {
      it.first as OneTimeTokenResponse
    }
  }

  /**
   * performRequest returns a pair-like result whose first element is the response body. TResp is
   * reified, so the cast is checked at run time, and a body of another type throws
   * ClassCastException.
   */
  private inline fun <reified TResp> executeRequest(request: HttpRequest): TResp {
    try {
      return performRequest<TResp>(request).let {
        it.first as  TResp
      }
    } catch (e: ErrorHttpResponseException) {
      // handleError returns an exception rather than throwing it. For codes other than 404 it
      // hands back the original exception, which is rethrown unchanged.
      throw handleError(e)
    }
  }

  private fun handleError(e: ErrorHttpResponseException): Throwable {
    return when (e.responseCode) {
      // The wrapper keeps the presentable message and passes the original exception as its cause.
      HttpURLConnection.HTTP_NOT_FOUND -> EndpointNotFoundException(e.presentableMessage, e)
      else -> e
    }
  }

  companion object {

    // Message strings are kept masked and decoded on first use
    private val encodedStrings = arrayOfNulls<String>(17)
    /**
     * decodedStrings parallels encodedStrings index for index and starts empty. It is filled only
     * when decodeString first asks for an entry.
     */
    private val decodedStrings = arrayOfNulls<String>(17)

    init {
      // The second call starts at the index the first call returned, so both groups land back to
      // back in one array.
      val count = unpackStrings("", 13, 64, 0)
      unpackStrings("", 54, 88, count)
    }

    // Each entry is XOR-masked; the char following an entry holds the length of the next one
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, start: Int): Int {
      var index = start
      var pos = 0
      var length = firstLength
      while (true) {
        val chars = blob.substring(pos, pos + length).toCharArray()
        var k = 0
        // The do-while body runs before the size check, so every segment must hold at least one
        // char.
        do {
          val mask = when (k % 7) {
            0 -> 15
            1 -> 49
            2 -> 54
            3 -> 26
            4 -> 39
            5 -> 117
            else -> 109
          }
          chars[k] = (chars[k].code xor (key xor mask)).toChar()
          k++
        } while (k < chars.size)
        encodedStrings[index++] = String(chars).intern()
        pos += length
        // Stopping at the blob end means the last segment has no trailing length char.
        if (pos >= blob.length) {
          return index
        }
        length = blob[pos].code
        pos++
      }
    }

    @JvmStatic
    private fun decodeString(indexKey: Int, charKey: Int, seed: Int): String {
      // The lookup index is the low 16 bits of indexKey xor seed xor a fixed constant. The result
      // must fall inside the 17-slot arrays.
      val index = (indexKey xor seed xor 0xffffd4ce.toInt()) and 65535
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first masked char picks a base value from this table. That base is
        // subtracted from both starting keys.
        val base = when (chars[0].code and 255) {
          0 -> 35
          1 -> 110
          2 -> 15
          3 -> 77
          4 -> 87
          5 -> 238
          6 -> 192
          7 -> 230
          8 -> 57
          9 -> 195
          10 -> 205
          11 -> 14
          12 -> 117
          13 -> 252
          14 -> 93
          15 -> 42
          16 -> 214
          17 -> 172
          18 -> 157
          19 -> 127
          20 -> 138
          21 -> 125
          22 -> 240
          23 -> 1
          24 -> 56
          25 -> 94
          26 -> 99
          27 -> 2
          28 -> 246
          29 -> 162
          30 -> 184
          31 -> 194
          32 -> 170
          33 -> 153
          34 -> 148
          35 -> 82
          36 -> 31
          37 -> 16
          38 -> 152
          39 -> 115
          40 -> 60
          41 -> 168
          42 -> 222
          43 -> 198
          44 -> 226
          45 -> 83
          46 -> 215
          47 -> 109
          48 -> 147
          49 -> 23
          50 -> 67
          51 -> 5
          52 -> 164
          53 -> 253
          54 -> 126
          55 -> 163
          56 -> 74
          57 -> 132
          58 -> 196
          59 -> 70
          60 -> 86
          61 -> 107
          62 -> 241
          63 -> 54
          64 -> 47
          65 -> 183
          66 -> 180
          67 -> 210
          68 -> 52
          69 -> 76
          70 -> 48
          71 -> 92
          72 -> 227
          73 -> 50
          74 -> 217
          75 -> 88
          76 -> 104
          77 -> 59
          78 -> 24
          79 -> 71
          80 -> 27
          81 -> 165
          82 -> 116
          83 -> 171
          84 -> 144
          85 -> 185
          86 -> 45
          87 -> 108
          88 -> 229
          89 -> 250
          90 -> 49
          91 -> 84
          92 -> 191
          93 -> 128
          94 -> 247
          95 -> 113
          96 -> 251
          97 -> 69
          98 -> 98
          99 -> 39
          100 -> 105
          101 -> 44
          102 -> 80
          103 -> 32
          104 -> 231
          105 -> 89
          106 -> 26
          107 -> 225
          108 -> 202
          109 -> 216
          110 -> 142
          111 -> 81
          112 -> 112
          113 -> 188
          114 -> 159
          115 -> 219
          116 -> 149
          117 -> 75
          118 -> 244
          119 -> 179
          120 -> 156
          121 -> 123
          122 -> 3
          123 -> 11
          124 -> 21
          125 -> 121
          126 -> 169
          127 -> 64
          128 -> 174
          129 -> 41
          130 -> 53
          131 -> 96
          132 -> 97
          133 -> 143
          134 -> 0
          135 -> 173
          136 -> 234
          137 -> 10
          138 -> 124
          139 -> 203
          140 -> 13
          141 -> 114
          142 -> 245
          143 -> 146
          144 -> 211
          145 -> 30
          146 -> 154
          147 -> 118
          148 -> 201
          149 -> 6
          150 -> 150
          151 -> 95
          152 -> 106
          153 -> 78
          154 -> 55
          155 -> 155
          156 -> 119
          157 -> 18
          158 -> 7
          159 -> 228
          160 -> 72
          161 -> 189
          162 -> 28
          163 -> 145
          164 -> 199
          165 -> 140
          166 -> 73
          167 -> 208
          168 -> 19
          169 -> 129
          170 -> 254
          171 -> 249
          172 -> 224
          173 -> 29
          174 -> 220
          175 -> 101
          176 -> 167
          177 -> 51
          178 -> 131
          179 -> 25
          180 -> 68
          181 -> 161
          182 -> 212
          183 -> 193
          184 -> 34
          185 -> 204
          186 -> 137
          187 -> 20
          188 -> 63
          189 -> 103
          190 -> 237
          191 -> 177
          192 -> 151
          193 -> 176
          194 -> 58
          195 -> 46
          196 -> 223
          197 -> 160
          198 -> 85
          199 -> 236
          200 -> 141
          201 -> 158
          202 -> 66
          203 -> 79
          204 -> 218
          205 -> 233
          206 -> 190
          207 -> 243
          208 -> 207
          209 -> 22
          210 -> 65
          211 -> 17
          212 -> 197
          213 -> 139
          214 -> 209
          215 -> 120
          216 -> 100
          217 -> 36
          218 -> 232
          219 -> 4
          220 -> 181
          221 -> 206
          222 -> 235
          223 -> 133
          224 -> 248
          225 -> 175
          226 -> 187
          227 -> 62
          228 -> 221
          229 -> 91
          230 -> 213
          231 -> 239
          232 -> 182
          233 -> 12
          234 -> 200
          235 -> 37
          236 -> 186
          237 -> 102
          238 -> 178
          239 -> 9
          240 -> 136
          241 -> 40
          242 -> 134
          243 -> 135
          244 -> 122
          245 -> 130
          246 -> 255
          247 -> 43
          248 -> 111
          249 -> 8
          250 -> 61
          251 -> 38
          252 -> 242
          253 -> 33
          254 -> 90
          else -> 166
        }
        // The two starting keys are the low byte and the second byte of charKey xor seed, each
        // minus base and wrapped into 0..255. For example, a low byte of 10 with base 35 gives
        // -25, which becomes 231.
        val mixed = charKey xor seed
        var evenKey = (mixed and 255) - base
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 65535) ushr 8) - base
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each char, its key is rotated
        // right by 3 within 8 bits and XORed with the char just decoded. For example, key 1
        // rotates to 32, and after a decoded code of 65 it becomes 97. Each key depends on earlier
        // output, so chars must be processed in order.
        for (k in chars.indices) {
          val c = chars[k]
          if (k % 2 == 0) {
            chars[k] = (c.code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[k].code) and 255
          } else {
            chars[k] = (c.code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[k].code) and 255
          }
        }
        // Once an index is cached, later calls return the cached text without reading charKey or
        // seed again.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
