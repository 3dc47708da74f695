/*
 * Wraps an open SocketChannel as a ChannelConnection and publishes its lifecycle through the
 * connected property. Construction rejects a closed channel, logs every change of connected while
 * the lifetime lives, and launches startMonitoring on Dispatchers.IO tied to that lifetime.
 * startMonitoring finishes a pending connect, sets ConnectedState, polls until the channel is no
 * longer connected and then sets ClosedState, or sets an ErrorState on failure. When the lifetime
 * ends, the monitoring job is cancelled and the channel closed. Log and exception texts come from
 * decrypt in the companion, which decodes table entries and caches them.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.platform.split.connection.creators.ConnectionLog
import com.intellij.platform.split.connection.property.ClosedState
import com.intellij.platform.split.connection.property.ConnectedState
import com.intellij.platform.split.connection.property.ConnectionState
import com.intellij.platform.split.connection.property.ErrorState
import com.intellij.platform.split.connection.property.SynchronizedProperty
import com.intellij.platform.split.connection.settings.timeouts.ConnectionSettings
import com.jetbrains.rd.platform.codeWithMe.util.launchAndJoinOnTerminationWithSoftCancellation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseWithPrev

import java.io.IOException
import java.nio.channels.ByteChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.CancellationException

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runInterruptible

/**
 * Once constructed, this class closes the channel when the lifetime terminates, so callers should
 * not expect the channel to stay usable after that.
 */
class SocketConnection(lifetime: Lifetime, id: String, private val channel: SocketChannel) : ChannelConnection {
  /**
   * This name prefixes every log line and the exception message in this class.
   */
  override val name: String = decrypt(-1022408739, -1022425335, 1022405405) + id + ""

  /**
   * Within this class, only startMonitoring writes this property; the subscription in init logs
   * each change.
   */
  override val connected: SynchronizedProperty = SynchronizedProperty()

  /**
   * This exposes the same channel object, so reads and writes by callers go straight to the socket
   * and stop working once the termination handler closes it.
   */
  override val byteChannel: ByteChannel = channel

  init {
    // The check runs before anything is subscribed or launched, so a closed channel fails
    // construction without leaving a monitor running.
    if (!channel.isOpen) {
      throw IllegalArgumentException(name + decrypt(-1022408742, 1022403157, 1022405405) + javaClass.simpleName +
                                     decrypt(-1022408741, -1022409973, 1022405405))
    }

    // prev is an optional value, and asNullable turns it into null when there is no earlier value.
    connected.adviseWithPrev(lifetime) { prev, next ->
      ConnectionLog.log.info(describeStateChange(prev.asNullable, next))
    }
    lifetime.launchAndJoinOnTerminationWithSoftCancellation(decrypt(-1022408744, 1022404388, 1022405405),
                                                            ConnectionSettings.socketCloseTimeout().value(),
                                                            { job ->
                                                              job.cancel()
                                                              if (channel.isOpen) {
                                                                try {
                                                                  channel.close()
                                                                }
                                                                catch (e: ProcessCanceledException) {
                                                                  throw e
                                                                }
                                                                catch (e: CancellationException) {
                                                                  throw e
                                                                }
                                                                catch (e: Throwable) {
                                                                  ConnectionLog.log.warn(null, e)
                                                                }
                                                              }
                                                            },
                                                            Dispatchers.IO) {
      startMonitoring()
    }
  }

  /**
   * Results are reported only through connected, never by return value or by throwing, apart from
   * cancellation, which is rethrown.
   */
  suspend fun startMonitoring() {
    // The connect retry runs every 10 ms and the liveness poll every 50 ms; a connect that takes
    // 35 ms needs about four retries.
    val connectInterval = 10.milliseconds
    val checkInterval = 50.milliseconds
    try {
      try {
        ConnectionLog.log.debug { name + decrypt(-1801882093, 1801884698, 1801886423) }
        ConnectionLog.log.trace { name + decrypt(-1801882084, -1801891151, 1801886423) }
        // runInterruptible lets cancellation interrupt a blocking finishConnect; on a channel with
        // no connect started, finishConnect throws, and that lands in the catch below as an
        // ErrorState.
        runInterruptible { channel.finishConnect() }
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        ConnectionLog.log.warn(name + decrypt(-1801882083, -1801910891, 1801886423), e)
        connected.setError(ErrorState(e))
        return
      }
      ConnectionLog.log.trace { name + decrypt(-1801882082, -1801895682, 1801886423) }

      // finish the pending connection until it is established or the channel gets closed
      while (!channel.isConnected && channel.isOpen) {
        // The delay comes before each retry and is also a cancellation point; exceptions from this
        // finishConnect are not caught by the inner handler and go to the outer Throwable catch.
        delay(connectInterval)
        runInterruptible { channel.finishConnect() }
      }
      // The loop can also end because the channel was closed, for example by the termination
      // handler, and that is reported as an error rather than as ClosedState.
      if (!channel.isOpen) {
        ConnectionLog.log.trace { name + decrypt(-1801882081, 1801911313, 1801886423) }
        connected.setError(ErrorState(IOException(decrypt(-1801882088, 1801890912, 1801886423))))
        return
      }

      ConnectionLog.log.debug { name + decrypt(-1801882087, -1801900033, 1801886423) }
      // ConnectedState is set only after isConnected is true, so observers never see it for a
      // half-open connect.
      connected.set(ConnectedState)
      ConnectionLog.log.debug { name + decrypt(-1801882086, 1801886592, 1801886423) }
      try {
        // The loop ends when isConnected turns false, for example after the channel is closed.
        while (channel.isConnected) {
          delay(checkInterval)
        }
      }
      catch (e: Throwable) {
        ConnectionLog.log.debug { name + decrypt(-1801882108, 1801890500, 1801886423) }
        connected.set(ClosedState)
        throw e
      }
      ConnectionLog.log.debug { name + decrypt(-1801882085, -1801904422, 1801886423) }
      // Reached only when polling ended normally.
      connected.set(ClosedState)
      ConnectionLog.log.debug { name + decrypt(-1801882107, 1801907875, 1801886423) }
    }
    catch (e: CancellationException) {
      // Rethrowing lets the launched job finish as cancelled.
      ConnectionLog.log.debug { name + decrypt(-1801882106, -1801908784, 1801886423) }
      throw e
    }
    catch (e: Throwable) {
      // This catches failures from the retry loop or the polling phase that are not cancellations
      // and records them as ErrorState.
      ConnectionLog.log.warn(name + decrypt(-1801882105, -1801902425, 1801886423) + e.message, e)
      connected.setError(ErrorState(e))
    }
  }

  companion object {
    /**
     * These are parallel arrays indexed 0 to 23: decodeBlock fills encryptedStrings, and decrypt
     * caches its output in decryptedStrings at the same index, so every selector must map to an
     * index below 24.
     */
    private val encryptedStrings = arrayOfNulls<String>(24)
    private val decryptedStrings = arrayOfNulls<String>(24)

    init {
      val count = decodeBlock("", 8, 55, 0)
      // The second call starts at the count returned by the first, so both blocks fill one array
      // in order.
      decodeBlock("", 7, 99, count)
    }

    // Splits a blob of length-prefixed entries into encryptedStrings, unmasking every character.
    private fun decodeBlock(blob: String, firstLength: Int, key: Int, start: Int): Int {
      // The first entry's length is firstLength; each later entry's length is the char just before
      // it.
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = blob.substring(offset, offset + length).toCharArray()
        for (index in chars.indices) {
          // The mask repeats every seven positions and is combined with key; for example, at index
          // 9 with key 55 the mask is 121, so the char is XORed with 55 xor 121 = 78.
          val mask = when (index % 7) {
            0 -> 10
            1 -> 37
            2 -> 121
            3 -> 93
            4 -> 99
            5 -> 69
            else -> 89
          }
          chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        encryptedStrings[count++] = String(chars).intern()
        offset += length
        // Returning here gives the next free slot, which the following block continues from.
        if (offset >= blob.length) {
          return count
        }
        // The length prefix is a char code, so one entry can be at most 65535 chars long.
        length = blob[offset].code
        offset++
      }
    }

    // Returns the string selected by the arguments, decoding and caching it on first use.
    private fun decrypt(selector: Int, key: Int, seed: Int): String {
      // The XOR with seed and the constant, masked to 16 bits, gives the array slot; the same slot
      // always returns the same cached string after the first decode.
      val index = (selector xor seed xor 0xffffecc3.toInt()) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The shift comes from the low byte of the first stored char, looked up in a fixed 256-way
        // table.
        val shift = when (chars[0].code and 0xff) {
          0 -> 214
          1 -> 143
          2 -> 197
          3 -> 67
          4 -> 126
          5 -> 65
          6 -> 85
          7 -> 161
          8 -> 240
          9 -> 7
          10 -> 16
          11 -> 148
          12 -> 91
          13 -> 233
          14 -> 6
          15 -> 80
          16 -> 87
          17 -> 218
          18 -> 32
          19 -> 168
          20 -> 162
          21 -> 230
          22 -> 37
          23 -> 188
          24 -> 175
          25 -> 70
          26 -> 58
          27 -> 79
          28 -> 63
          29 -> 237
          30 -> 26
          31 -> 54
          32 -> 222
          33 -> 236
          34 -> 0
          35 -> 201
          36 -> 95
          37 -> 212
          38 -> 210
          39 -> 192
          40 -> 19
          41 -> 254
          42 -> 129
          43 -> 50
          44 -> 106
          45 -> 166
          46 -> 127
          47 -> 48
          48 -> 165
          49 -> 84
          50 -> 93
          51 -> 12
          52 -> 121
          53 -> 174
          54 -> 71
          55 -> 176
          56 -> 61
          57 -> 163
          58 -> 206
          59 -> 184
          60 -> 250
          61 -> 153
          62 -> 44
          63 -> 245
          64 -> 227
          65 -> 105
          66 -> 228
          67 -> 211
          68 -> 137
          69 -> 231
          70 -> 47
          71 -> 3
          72 -> 151
          73 -> 221
          74 -> 195
          75 -> 83
          76 -> 134
          77 -> 109
          78 -> 150
          79 -> 248
          80 -> 181
          81 -> 183
          82 -> 154
          83 -> 239
          84 -> 17
          85 -> 111
          86 -> 255
          87 -> 2
          88 -> 82
          89 -> 169
          90 -> 253
          91 -> 159
          92 -> 139
          93 -> 171
          94 -> 177
          95 -> 132
          96 -> 117
          97 -> 238
          98 -> 46
          99 -> 118
          100 -> 52
          101 -> 208
          102 -> 234
          103 -> 194
          104 -> 60
          105 -> 122
          106 -> 28
          107 -> 124
          108 -> 57
          109 -> 29
          110 -> 116
          111 -> 108
          112 -> 203
          113 -> 43
          114 -> 178
          115 -> 187
          116 -> 18
          117 -> 232
          118 -> 62
          119 -> 33
          120 -> 249
          121 -> 213
          122 -> 66
          123 -> 207
          124 -> 30
          125 -> 215
          126 -> 252
          127 -> 76
          128 -> 78
          129 -> 135
          130 -> 182
          131 -> 209
          132 -> 14
          133 -> 102
          134 -> 191
          135 -> 73
          136 -> 21
          137 -> 241
          138 -> 38
          139 -> 88
          140 -> 104
          141 -> 74
          142 -> 138
          143 -> 131
          144 -> 64
          145 -> 114
          146 -> 97
          147 -> 24
          148 -> 8
          149 -> 75
          150 -> 224
          151 -> 235
          152 -> 242
          153 -> 142
          154 -> 172
          155 -> 35
          156 -> 147
          157 -> 20
          158 -> 59
          159 -> 179
          160 -> 77
          161 -> 247
          162 -> 113
          163 -> 55
          164 -> 155
          165 -> 225
          166 -> 243
          167 -> 92
          168 -> 36
          169 -> 86
          170 -> 42
          171 -> 190
          172 -> 196
          173 -> 128
          174 -> 110
          175 -> 15
          176 -> 158
          177 -> 141
          178 -> 173
          179 -> 51
          180 -> 204
          181 -> 39
          182 -> 107
          183 -> 226
          184 -> 193
          185 -> 90
          186 -> 246
          187 -> 156
          188 -> 251
          189 -> 223
          190 -> 152
          191 -> 180
          192 -> 23
          193 -> 56
          194 -> 69
          195 -> 199
          196 -> 1
          197 -> 40
          198 -> 27
          199 -> 144
          200 -> 186
          201 -> 89
          202 -> 200
          203 -> 146
          204 -> 170
          205 -> 189
          206 -> 149
          207 -> 13
          208 -> 99
          209 -> 136
          210 -> 22
          211 -> 160
          212 -> 96
          213 -> 185
          214 -> 217
          215 -> 81
          216 -> 202
          217 -> 94
          218 -> 72
          219 -> 125
          220 -> 157
          221 -> 244
          222 -> 10
          223 -> 100
          224 -> 145
          225 -> 123
          226 -> 133
          227 -> 11
          228 -> 41
          229 -> 198
          230 -> 220
          231 -> 98
          232 -> 164
          233 -> 45
          234 -> 9
          235 -> 49
          236 -> 4
          237 -> 205
          238 -> 219
          239 -> 167
          240 -> 120
          241 -> 140
          242 -> 103
          243 -> 68
          244 -> 25
          245 -> 5
          246 -> 229
          247 -> 112
          248 -> 101
          249 -> 115
          250 -> 34
          251 -> 53
          252 -> 216
          253 -> 31
          254 -> 119
          else -> 130
        }
        // The low byte of key xor seed seeds the even positions and the next byte seeds the odd
        // positions, each reduced by shift modulo 256; for example, a low byte of 10 with shift 30
        // gives 236.
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions each carry their own key, so each decoded char depends on the
        // earlier chars of the same parity.
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // The key is rotated right by 3 bits within a byte (for example, 1 becomes 32) and
            // then XORed with the char just decoded.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Interning and caching mean every later call with the same slot skips decoding.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
