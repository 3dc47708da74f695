/*
 * Reacts to guest connection state changes by showing the matching session-exit dialog. A Declined
 * state is turned into a Terminated state by terminate and passed back through emitState.
 * Terminated states and disconnect calls both go to showSessionExit, which moves onto the EDT and
 * picks a dialog from the connection code. Most dialogs get exitClient(exitCode) as their close
 * callback. Dialog texts, message keys and error prefixes come from a nine-entry string table in
 * the companion. The table is unpacked once when the class loads and each entry is decoded on
 * first use.
 */
package com.intellij.cwm.guest.connection

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.ui.Messages
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.connection.ConnectionCode
import com.jetbrains.thinclient.connection.decline.DeclineMessage
import com.jetbrains.thinclient.connection.state.ConnectionStateHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles only the Declined and Terminated state kinds and ignores every other kind, so all
 * user-visible exit handling runs through showConnectionDialog.
 */
@Suppress("UnstableApiUsage")
class GuestConnectionController(scope: CoroutineScope) : ConnectionStateHandler(scope) {
  /**
   * Built once at construction from a decoded prefix plus the client id of the current session, so
   * a current client session must exist when the controller is created. It also prefixes the error
   * raised for unhandled connection codes.
   */
  override val name: String = decodeString(1500966404, 1500954455, 107084918650944L.toInt()) +
                                      ClientSessionsUtil.getCurrentSession(application).clientId.value
  
  /**
   * A Declined state is not shown directly. It is converted into a Terminated state carrying an
   * exit code and a decline text, then handed to emitState.
   */
  override suspend fun applyState(state: ConnectionStateKind) {
    when (state) {
      is ConnectionStateKind.Declined -> emitState(terminate(state))
      is ConnectionStateKind.Terminated -> showSessionExit(state.exitCode, state.message)
      else -> {}
    }
  }
  
  
  /**
   * Shares the Terminated path, so an explicit disconnect shows the same dialog that a received
   * Terminated state with this exit code and message would show.
   */
  override suspend fun disconnect(exitCode: Int, message: String?) = showSessionExit(exitCode, message)

  suspend fun showSessionExit(exitCode: Int, exitMessage: String?) {
    // ModalityState.any() lets the block run even while a modal dialog is open, and the EDT
    // dispatcher satisfies the thread assertion in showConnectionDialog.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      // The exit callback closes the client with the original exit code. The chosen branch decides
      // whether it runs at once, after the dialog is dismissed, or not at all.
      showConnectionDialog(connectionCodeOf(exitCode), exitMessage) { exitClient(exitCode) }
    }
  }
    
  /**
   * @param connectionCode code describing what happened with connection
   * @param message contextual message shown in the dialog
   * @param exit callback passed to the shown dialog
   */
  private fun showConnectionDialog(connectionCode: ConnectionCode, message: String?, exit: (() -> Unit)? = null) {
    // Throws unless called on the event dispatch thread, since every branch below may open Swing
    // dialogs.
    ThreadingAssertions.assertEventDispatchThread()
    when (connectionCode) {
      // GUEST_EXIT and HOST_EXIT show nothing and never call exit, so exiting the client is left
      // to other code.
      ConnectionCode.GUEST_EXIT -> {}
      ConnectionCode.HOST_EXIT -> {}
      
      // These codes exit the client immediately, with no dialog.
      ConnectionCode.CONNECTION_DECLINED, ConnectionCode.CONNECTION_CLOSE -> exit?.invoke()
      ConnectionCode.GUEST_LIMIT_REACHED -> {
        GuestNotifications.showGuestLimitReachedDialog(onOK = exit)
      }
      
      // Shows an error built from two decoded bundle keys, with the message first and the title
      // second, and never invokes exit, so the client keeps running after it is closed.
      ConnectionCode.WRONG_GATEWAY_CODE -> Messages.showErrorDialog(
        PlatformFrontendSplitBundle.message(decodeString(-83541883, 83534178, 7679485073091L.toInt())),
        PlatformFrontendSplitBundle.message(decodeString(-83541886, -83533280, 7679485073091L.toInt())))
      
      ConnectionCode.INTERNAL_RECONNECT_LIMIT -> {
        GuestNotifications.showNoRetriesLeftDialog(onOK = exit)
      }
      ConnectionCode.SESSION_NOT_FOUND -> {
        // This is the only branch that needs a message. A null message throws
        // IllegalArgumentException before any dialog appears or exit runs.
        requireNotNull(message) { decodeString(-83541885, -83526065, 7679485073091L.toInt()) }
        GuestNotifications.showSessionNotFoundDialog(message, onClose = exit)
      }
      ConnectionCode.CONNECTION_DECLINED_BY_USER -> {
        // The message may be null here. For a user decline it is the DeclineMessage text that
        // terminate put into the Terminated state.
        GuestNotifications.showCwmConnectionDeclinedDialog(message, onOK = exit)
      }
      ConnectionCode.FREE_SESSION_LIMIT_REACHED -> {
        GuestNotifications.showFreeSessionEndedDialog(onOK = exit)
      }
      ConnectionCode.KICKED_BY_HOST -> {
        GuestNotifications.showKickedByHostDialog(onOK = exit)
      }
      ConnectionCode.SESSION_ENDED_BY_HOST -> {
        GuestNotifications.showSessionEndedByHostDialog(message, onOK = exit)
      }
      ConnectionCode.HOST_EXITING -> {
        GuestNotifications.showCwmHostExitingDialog(message, onOK = exit)
      }
      ConnectionCode.SESSION_ENDED_UNKNOWN_REASON, ConnectionCode.OTHER_CONTROLLER_LAUNCHED -> {
        // A null message is replaced by a fixed text from CodeWithMeCommonBundle, so this dialog
        // always shows some text.
        GuestNotifications.showCwmErrorDialog(message
                                              ?: CodeWithMeCommonBundle.message(decodeString(-83541888, -83551298, 7679485073091L.toInt())),
                                              onOK = exit)
      }
      else -> {
        // Any code not listed above throws IllegalStateException with the controller name, a
        // decoded separator and the code.
        error(name + decodeString(-83541887, 83530370, 7679485073091L.toInt()) + connectionCode)
      }
    }
  }
  
  /**
   * Maps each of four decline reasons to a connection code and that reason's DeclineMessage text.
   * Any other reason throws, so a newly added reason fails loudly here.
   */
  private fun terminate(declined: ConnectionStateKind.Declined): ConnectionStateKind.Terminated {
    val fromState = when (declined.reason) {
      ConnectionDeclineReason.UserDeclined -> ConnectionCode.CONNECTION_DECLINED_BY_USER to DeclineMessage(ConnectionDeclineReason.UserDeclined).text()
      ConnectionDeclineReason.GuestLimitReached -> ConnectionCode.GUEST_LIMIT_REACHED to DeclineMessage(ConnectionDeclineReason.GuestLimitReached).text()
      ConnectionDeclineReason.OtherControllerLaunched -> ConnectionCode.OTHER_CONTROLLER_LAUNCHED to DeclineMessage(
        ConnectionDeclineReason.OtherControllerLaunched).text()
      ConnectionDeclineReason.HostExit -> ConnectionCode.HOST_EXIT to DeclineMessage(ConnectionDeclineReason.HostExit).text()
      else -> error(decodeString(1756919028, 1756917315, 1875143811769L.toInt()) + declined.reason)
    }
    // The code becomes a numeric exit code and the text becomes the message, which later reach
    // showSessionExit through the Terminated branch of applyState.
    return ConnectionStateKind.Terminated(fromState.first.toExitCode(), fromState.second)
  }
  
  companion object {
    /**
     * Holds the nine entries in encoded form, filled once by init and only read after that.
     */
    private val encodedStrings: Array<String?>
    /**
     * Cache parallel to encodedStrings with the same indices. A slot stays null until decodeString
     * first decodes it.
     */
    private val decodedStrings: Array<String?>
    
    // Unpacks the encoded string table; each entry is stored with its length in front of it.
    init {
      // Nine slots, filled in order, with count as the next free index.
      val strings = arrayOfNulls<String>(9)
      var count = 0
      var blob = ""
      var blobLength = "".length
      // The first entry of each blob has a fixed length. Every later entry takes its length from
      // the char that sits right after the previous entry.
      var entryLength = 2
      // Starts at -1 because the loop increments position before reading. That increment also
      // steps over the length char read at the bottom of the loop.
      var position = -1
      var mask = 87
      var lastBlob = false
      while (true) {
        position++
        val chars = blob.substring(position, position + entryLength).toCharArray()
        var n = 0
        do {
          // The salt cycles through seven values by the char's index within the entry, and each
          // char is XORed with mask xor salt.
          val salt = when (n % 7) {
            0 -> 74
            1 -> 92
            2 -> 121
            3 -> 93
            4 -> 70
            5 -> 92
            else -> 78
          }
          chars[n] = (chars[n].code xor (mask xor salt)).toChar()
          n++
        } while (n < chars.size)
        strings[count++] = String(chars).intern()
        position += entryLength
        // If the blob has more data, the char at position gives the next entry's length. Example:
        // an entry read from 0 to 2 leaves position at 2, and the next read starts at 3.
        if (position < blobLength) {
          entryLength = blob[position].code
          continue
        }
        // Runs through exactly two blobs. The second blob uses mask 109 and a first-entry length
        // of 30.
        if (lastBlob) break
        lastBlob = true
        blob = ""
        blobLength = "".length
        entryLength = 30
        position = -1
        mask = 109
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(9)
    }
    
    // Decodes an entry of the string table on first use and caches it.
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // Folds id and key with a constant and keeps the low 16 bits, so callers must pass triples
      // whose result falls in 0..8.
      val index = (id xor key xor 0xffff9645.toInt()) and 0xffff
      // Decodes only on a cache miss, so later calls return the same interned instance.
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // Chooses an offset from a fixed 256-way table, using the low byte of the first encoded
        // char.
        val offset = when (chars[0].code and 0xff) {
          0 -> 56
          1 -> 207
          2 -> 249
          3 -> 43
          4 -> 143
          5 -> 200
          6 -> 132
          7 -> 228
          8 -> 184
          9 -> 142
          10 -> 155
          11 -> 148
          12 -> 3
          13 -> 37
          14 -> 64
          15 -> 24
          16 -> 147
          17 -> 236
          18 -> 53
          19 -> 106
          20 -> 227
          21 -> 72
          22 -> 81
          23 -> 213
          24 -> 100
          25 -> 29
          26 -> 254
          27 -> 76
          28 -> 47
          29 -> 55
          30 -> 217
          31 -> 75
          32 -> 18
          33 -> 63
          34 -> 174
          35 -> 138
          36 -> 160
          37 -> 114
          38 -> 153
          39 -> 101
          40 -> 48
          41 -> 169
          42 -> 105
          43 -> 167
          44 -> 62
          45 -> 150
          46 -> 158
          47 -> 187
          48 -> 215
          49 -> 180
          50 -> 221
          51 -> 46
          52 -> 246
          53 -> 110
          54 -> 176
          55 -> 27
          56 -> 135
          57 -> 0
          58 -> 41
          59 -> 175
          60 -> 28
          61 -> 191
          62 -> 17
          63 -> 154
          64 -> 255
          65 -> 202
          66 -> 141
          67 -> 163
          68 -> 209
          69 -> 50
          70 -> 83
          71 -> 197
          72 -> 165
          73 -> 225
          74 -> 252
          75 -> 15
          76 -> 22
          77 -> 185
          78 -> 19
          79 -> 117
          80 -> 65
          81 -> 89
          82 -> 11
          83 -> 245
          84 -> 40
          85 -> 248
          86 -> 66
          87 -> 1
          88 -> 136
          89 -> 60
          90 -> 91
          91 -> 144
          92 -> 2
          93 -> 4
          94 -> 42
          95 -> 58
          96 -> 111
          97 -> 32
          98 -> 220
          99 -> 192
          100 -> 182
          101 -> 69
          102 -> 161
          103 -> 14
          104 -> 222
          105 -> 108
          106 -> 71
          107 -> 156
          108 -> 203
          109 -> 67
          110 -> 123
          111 -> 205
          112 -> 124
          113 -> 201
          114 -> 195
          115 -> 34
          116 -> 21
          117 -> 164
          118 -> 140
          119 -> 196
          120 -> 211
          121 -> 186
          122 -> 241
          123 -> 96
          124 -> 219
          125 -> 39
          126 -> 36
          127 -> 49
          128 -> 218
          129 -> 229
          130 -> 242
          131 -> 125
          132 -> 119
          133 -> 99
          134 -> 223
          135 -> 235
          136 -> 130
          137 -> 139
          138 -> 59
          139 -> 112
          140 -> 244
          141 -> 194
          142 -> 52
          143 -> 107
          144 -> 243
          145 -> 251
          146 -> 70
          147 -> 206
          148 -> 179
          149 -> 238
          150 -> 234
          151 -> 157
          152 -> 239
          153 -> 178
          154 -> 237
          155 -> 44
          156 -> 131
          157 -> 12
          158 -> 82
          159 -> 137
          160 -> 212
          161 -> 231
          162 -> 210
          163 -> 134
          164 -> 31
          165 -> 133
          166 -> 73
          167 -> 54
          168 -> 95
          169 -> 84
          170 -> 152
          171 -> 103
          172 -> 168
          173 -> 204
          174 -> 118
          175 -> 129
          176 -> 115
          177 -> 224
          178 -> 181
          179 -> 122
          180 -> 247
          181 -> 226
          182 -> 216
          183 -> 33
          184 -> 120
          185 -> 74
          186 -> 23
          187 -> 145
          188 -> 16
          189 -> 188
          190 -> 183
          191 -> 104
          192 -> 88
          193 -> 85
          194 -> 172
          195 -> 5
          196 -> 77
          197 -> 92
          198 -> 35
          199 -> 232
          200 -> 166
          201 -> 86
          202 -> 253
          203 -> 8
          204 -> 78
          205 -> 26
          206 -> 98
          207 -> 240
          208 -> 13
          209 -> 116
          210 -> 9
          211 -> 127
          212 -> 128
          213 -> 94
          214 -> 121
          215 -> 193
          216 -> 80
          217 -> 177
          218 -> 162
          219 -> 97
          220 -> 7
          221 -> 214
          222 -> 45
          223 -> 61
          224 -> 113
          225 -> 146
          226 -> 109
          227 -> 79
          228 -> 170
          229 -> 10
          230 -> 173
          231 -> 208
          232 -> 171
          233 -> 93
          234 -> 149
          235 -> 230
          236 -> 68
          237 -> 159
          238 -> 199
          239 -> 6
          240 -> 250
          241 -> 151
          242 -> 30
          243 -> 198
          244 -> 20
          245 -> 126
          246 -> 51
          247 -> 38
          248 -> 233
          249 -> 190
          250 -> 102
          251 -> 57
          252 -> 25
          253 -> 90
          254 -> 87
          else -> 189
        }
        // seed xor key supplies two bytes. The low byte seeds the key for even positions and the
        // next byte seeds the key for odd positions. Both subtract offset and wrap into 0..255, so
        // a byte of 10 with offset 56 gives -46 + 256 = 210.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        // Each char is XORed with the running key for its parity. That key is then rotated right
        // by 3 within 8 bits and mixed with the decoded char, so every char depends on the earlier
        // chars of the same parity. Example: key 1 rotates to 32 before the XOR.
        for (n in chars.indices) {
          if (n % 2 == 0) {
            chars[n] = (chars[n].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[n].code) and 0xff
          }
          else {
            chars[n] = (chars[n].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[n].code) and 0xff
          }
        }
        // Interned so that equal texts share one instance with other interned strings.
        decodedStrings[index] = String(chars).intern()
      }
      // Non-null here because the slot was either already cached or assigned just above.
      return decodedStrings[index]!!
    }
  }
}
