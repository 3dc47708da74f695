/*
 * Keeps a connection's current state in a shared flow that replays the latest value, and checks
 * each requested state change against a transition table before handing it to a subclass. Callers
 * pass states to emitState, which pushes them into transitionFlow. A coroutine in scope collects
 * them in order, compares each with the state read from stateFlow, and calls the abstract
 * applyState only when canTransition returns true. A second coroutine logs each state seen on
 * stateFlow. A companion-wide disabled flag suppresses emission and logging, and the log and
 * exception texts come from a lazily decoded companion string table.
 */
package com.intellij.platform.split.connection.state

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.common.ConnectionFlags
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind.Closed
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind.Connected
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind.Connecting
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind.Declined
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind.Faulted
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind.NotConnected
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind.Terminated
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Subclasses supply name, applyState and disconnect. Both collector coroutines run in scope, so
 * cancelling scope stops transitions from being processed.
 */
abstract class ConnectionStateHolder(protected val scope: CoroutineScope) {
  /**
   * Replay 1 keeps only the newest state, so first() returns the current one. The extra buffer of
   * 10 lets emitters get ahead of slow collectors before they suspend.
   */
  private val stateFlow = MutableSharedFlow<ConnectionStateKind>(REPLAY, BUFFER_CAPACITY)
  /**
   * Holds requested rather than applied states. It also replays one value, so a collector that
   * starts late still sees the last request.
   */
  internal val transitionFlow = MutableSharedFlow<ConnectionStateKind>(REPLAY, BUFFER_CAPACITY)

  abstract val name: String

  /**
   * Exposes the same flow instance, not a copy, so code in the module can publish applied states
   * that stateFlow() readers will see.
   */
  internal val mutableStateFlow: MutableSharedFlow<ConnectionStateKind>
    get() = stateFlow

  init {
    // Read once, before the coroutines start, and used only at the end of init to set the shared
    // flag.
    val enabled = isEnabled()
    // With no subscribers yet, tryEmit succeeds and seeds the replay cache, so getCurrentState
    // never waits for a first value.
    stateFlow.tryEmit(initialState)

    // collect handles one request at a time in arrival order. If canTransition returns false, the
    // request is dropped. If it throws, the exception ends this collector, and later requests are
    // no longer processed.
    scope.launch {
      transitionFlow.collect { state ->
        if (canTransition(getCurrentState(), state)) {
          // Runs inside the collector, so the next request is not checked until applyState
          // returns.
          applyState(state)
        }
      }
    }

    scope.launch {
      // Also receives the replayed initial state, so the first debug line reports NotConnected.
      stateFlow.collect {
        if (isEnabled() && logger.isDebugEnabled) logger.debug("$name state changed:  $it", null)
      }
    }

    // sets the shared flag when this holder is disabled
    if (!enabled) {
      ConnectionFlags.setDisabled(true)
    }
  }

  /**
   * Called only by the transition collector, and only after canTransition has returned true.
   */
  abstract suspend fun applyState(state: ConnectionStateKind)

  /**
   * A read-only view, so outside callers cannot emit states directly.
   */
  fun stateFlow(): SharedFlow<ConnectionStateKind> = stateFlow.asSharedFlow()

  /**
   * emit suspends while the transition buffer is full. When the holder is disabled, the request is
   * discarded.
   */
  suspend fun emitState(state: ConnectionStateKind) {
    // toInt keeps the low 32 bits of the Long. The result is passed to decodeString as its salt.
    val key = 54771714576052L.toInt()
    if (isEnabled()) {
      if (logger.isDebugEnabled) {
        logger.debug(name + decodeString(2003404950 - (-3061).toChar().code, 2003404950 - (-25450).toChar().code, key) + state, null)
      }
      transitionFlow.emit(state)
    }
  }

  /**
   * Returns at once from the replay cache, which init seeds before any caller can run.
   */
  suspend fun getCurrentState(): ConnectionStateKind = stateFlow.first()

  /**
   * Returns true to apply a change and false to ignore a repeat of the same kind. Any move to
   * NotConnected throws, and so does any move out of Terminated. Examples: Connected to Terminated
   * returns true, Connecting to Connecting returns false, Terminated to Connected throws. All
   * checks use is, so subtypes of a state kind match as that kind.
   */
  internal fun canTransition(currentValue: ConnectionStateKind, newValue: ConnectionStateKind): Boolean {
    val key = 86061477296650L.toInt()
    if (isEnabled() && logger.isDebugEnabled) {
      logger.debug(
        name + decodeString(1077395400 - 8082, -1077395400 - 12672, key) + currentValue +
        decodeString(1077395400 - 8081, 1077395400 + 1760, key) + newValue,
        null
      )
    }

    // The when has no else branch, so the compiler requires every ConnectionStateKind subtype to
    // be covered here.
    return when (currentValue) {
      is NotConnected ->
        when (newValue) {
          is NotConnected -> throwInvalidTransition(currentValue, newValue)
          is Connecting -> true
          else -> {
            // Moves such as NotConnected to Connected are logged as errors but still return true,
            // so applyState runs.
            logInvalidTransition(
              currentValue,
              newValue
            )
          }
        }

      is Connecting ->
        when (newValue) {
          is Connecting -> false
          is NotConnected -> throwInvalidTransition(currentValue, newValue)
          else -> true
        }

      is Connected ->
        when (newValue) {
          is Connected -> false
          is Connecting -> logInvalidTransition(currentValue, newValue)
          is NotConnected -> throwInvalidTransition(currentValue, newValue)
          is Terminated -> true
          else -> true
        }

      is Faulted ->
        when (newValue) {
          is Faulted -> false
          is Connecting, is Terminated -> true
          is NotConnected -> throwInvalidTransition(currentValue, newValue)
          else -> {
            // For example, Faulted to Connected is logged and then applied. Closed and Declined
            // follow the same pattern below.
            logInvalidTransition(
              currentValue,
              newValue
            )
          }
        }

      is Closed ->
        when (newValue) {
          is Closed -> false
          is Connecting, is Terminated -> true
          is NotConnected -> throwInvalidTransition(currentValue, newValue)
          else -> {
            logInvalidTransition(
              currentValue,
              newValue
            )
          }
        }

      is Declined ->
        when (newValue) {
          is Declined -> false
          is Connecting, is Terminated -> true
          is NotConnected -> throwInvalidTransition(currentValue, newValue)
          else -> {
            logInvalidTransition(
              currentValue,
              newValue
            )
          }
        }

      is Terminated ->
        when (newValue) {
          is Terminated -> false
          else -> throwTerminatedTransition(currentValue, newValue)
        }
    }
  }

  /**
   * Not called from this class.
   */
  abstract suspend fun disconnect(exitCode: Int, message: String?)

  /**
   * newState is typed NotConnected, so this helper serves only moves into NotConnected. Its
   * Nothing return type lets it stand in a Boolean when branch.
   */
  private fun throwInvalidTransition(currentState: ConnectionStateKind, newState: NotConnected): Nothing {
    val key = 12471860045731L.toInt()
    throw IllegalStateException(
      decodeString(724948170 + (-22321).toChar().code, -724948170 - 12293, key) + currentState +
      decodeString(724948170 + (-22322).toChar().code, -724948170 + -(-24457).toChar().code, key) + newState
    )
  }

  // logs the unexpected transition but still allows it
  private fun logInvalidTransition(currentState: ConnectionStateKind, newState: ConnectionStateKind): Boolean {
    val key = 119561842302093L.toInt()
    logger.error(
      decodeString(1457236260 + (-25199).toChar().code, -1457236260 - 28349, key) + currentState +
      decodeString(1457236260 + (-25198).toChar().code, -1457236260 + -(-23221).toChar().code, key) + newState
    )
    // Returning true makes canTransition accept the move, so the collector applies it.
    return true
  }

  /**
   * currentState is typed Terminated, so this helper serves only moves out of the terminal state.
   */
  private fun throwTerminatedTransition(currentState: Terminated, newState: ConnectionStateKind): Nothing {
    val key = 73072325284107L.toInt()
    throw IllegalStateException(
      decodeString(-2046658050 - 28364, 2046658050 + 26080, key) + currentState +
      decodeString(-2046658050 - 28366, 2046658050 + 30229, key) + newState
    )
  }

  companion object {
    private const val REPLAY = 1
    private const val BUFFER_CAPACITY = 10

    /**
     * One flag for the whole process, shared by every holder and set through setDisabled.
     */
    private var disabled = false

    /**
     * encryptedStrings and decodedStrings are parallel arrays. A slot in decodedStrings is filled
     * the first time its index is requested.
     */
    private val encryptedStrings = arrayOfNulls<String>(9)
    private val decodedStrings = arrayOfNulls<String>(9)

    init {
      // each blob is a sequence of length-prefixed masked chunks
      var count = 0
      var blob = ""
      var chunkLength = 14
      var mask = 98
      var lastBlob = false
      var position = -1
      // The pre-increment skips the length character before each chunk. count indexes
      // encryptedStrings, so the two blobs together must yield at most nine chunks.
      while (true) {
        position++
        encryptedStrings[count++] = unmask(blob.substring(position, position + chunkLength), mask)
        position += chunkLength
        if (position < blob.length) {
          chunkLength = blob[position].code
          continue
        }
        // The lastBlob flag limits the loop to two passes, and the second pass restarts with its
        // own first length and mask.
        if (lastBlob) break
        lastBlob = true
        blob = ""
        chunkLength = '"'.code
        mask = 10
        position = -1
      }
    }

    /**
     * Companion properties initialize in textual order, so logger exists only after the init block
     * above. That block does not use it.
     */
    private val logger = Logger.getInstance(Companion::class.java)

    /**
     * Declared after the companion init but read only in the instance init, which runs after the
     * companion has fully initialized.
     */
    private val initialState: ConnectionStateKind = NotConnected

    @JvmStatic
    fun setDisabled(value: Boolean) {
      disabled = value
    }

    @JvmStatic
    fun isDisabled(): Boolean = disabled

    @JvmStatic
    fun isEnabled(): Boolean = !isDisabled()

    /**
     * Each character is XORed with mask XOR a step that cycles through seven values by index
     * modulo 7. The do-while touches index 0 before its check, so the chunk must be non-empty.
     */
    private fun unmask(chunk: String, mask: Int): String {
      val chars = chunk.toCharArray()
      var index = 0
      do {
        val step = when (index % 7) { 0 -> 38; 1 -> 7; 2 -> 122; 3 -> 114; 4 -> 18; 5 -> 17; else -> 24 }
        chars[index] = (chars[index].code xor (mask xor step)).toChar()
        index++
      } while (index < chars.size)
      return String(chars).intern()
    }

    // decodes and caches the masked string selected by the given keys
    private fun decodeString(selector: Int, seed: Int, salt: Int): String {
      // The masked XOR keeps the low 16 bits, and callers must choose selector and salt so that
      // the result falls in 0..8.
      val index = (selector xor salt xor 0xffffda3e.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // shift is looked up from the low byte of the first masked character. Byte values not
        // listed in the table fall to the default.
        val shift = when (chars[0].code and 0xff) {
          0 -> 40; 1 -> 160; 2 -> 79; 3 -> 60; 4 -> 237; 5 -> 55; 6 -> 22; 7 -> 33; 8 -> 73; 9 -> 246
          10 -> 187; 11 -> 111; 12 -> 84; 13 -> 20; 14 -> 86; 15 -> 223; 16 -> 179; 17 -> 254; 18 -> 167; 19 -> 93
          20 -> 64; 21 -> 99; 22 -> 201; 23 -> 58; 24 -> 199; 25 -> 67; 26 -> 95; 27 -> 227; 28 -> 175; 29 -> 196
          30 -> 210; 31 -> 231; 32 -> 159; 33 -> 107; 34 -> 63; 35 -> 194; 36 -> 247; 37 -> 236; 38 -> 191; 39 -> 204
          40 -> 249; 41 -> 153; 42 -> 59; 43 -> 91; 44 -> 168; 45 -> 6; 46 -> 28; 47 -> 202; 48 -> 253; 49 -> 189
          50 -> 57; 51 -> 77; 52 -> 38; 53 -> 1; 54 -> 45; 55 -> 176; 56 -> 240; 57 -> 29; 58 -> 80; 59 -> 0
          60 -> 165; 61 -> 85; 62 -> 88; 63 -> 74; 64 -> 69; 65 -> 150; 66 -> 151; 67 -> 188; 68 -> 217; 69 -> 158
          70 -> 112; 71 -> 232; 72 -> 50; 73 -> 140; 74 -> 65; 75 -> 136; 76 -> 146; 77 -> 166; 78 -> 152; 79 -> 42
          80 -> 49; 81 -> 216; 82 -> 66; 83 -> 103; 84 -> 133; 85 -> 61; 86 -> 15; 87 -> 12; 88 -> 44; 89 -> 213
          90 -> 26; 91 -> 78; 92 -> 121; 93 -> 248; 94 -> 70; 95 -> 101; 96 -> 123; 97 -> 75; 98 -> 130; 99 -> 92
          100 -> 10; 101 -> 9; 102 -> 41; 103 -> 127; 104 -> 27; 105 -> 110; 106 -> 144; 107 -> 46; 108 -> 119; 109 -> 113
          110 -> 185; 111 -> 235; 112 -> 24; 113 -> 157; 114 -> 7; 115 -> 195; 116 -> 255; 117 -> 154; 118 -> 208; 119 -> 193
          120 -> 171; 121 -> 170; 122 -> 211; 123 -> 90; 124 -> 161; 125 -> 4; 126 -> 190; 127 -> 244; 128 -> 72; 129 -> 212
          130 -> 139; 131 -> 230; 132 -> 220; 133 -> 219; 134 -> 108; 135 -> 141; 136 -> 83; 137 -> 172; 138 -> 252; 139 -> 2
          140 -> 192; 141 -> 117; 142 -> 234; 143 -> 250; 144 -> 178; 145 -> 102; 146 -> 184; 147 -> 35; 148 -> 181; 149 -> 18
          150 -> 53; 151 -> 224; 152 -> 48; 153 -> 132; 154 -> 163; 155 -> 124; 156 -> 229; 157 -> 76; 158 -> 148; 159 -> 51
          160 -> 183; 161 -> 122; 162 -> 25; 163 -> 106; 164 -> 169; 165 -> 186; 166 -> 245; 167 -> 105; 168 -> 115; 169 -> 142
          170 -> 221; 171 -> 8; 172 -> 13; 173 -> 81; 174 -> 145; 175 -> 214; 176 -> 98; 177 -> 114; 178 -> 16; 179 -> 243
          180 -> 89; 181 -> 94; 182 -> 149; 183 -> 205; 184 -> 17; 185 -> 54; 186 -> 174; 187 -> 31; 188 -> 207; 189 -> 206
          190 -> 32; 191 -> 116; 192 -> 36; 193 -> 228; 194 -> 155; 195 -> 222; 196 -> 43; 197 -> 147; 198 -> 238; 199 -> 68
          200 -> 104; 201 -> 34; 202 -> 226; 203 -> 87; 204 -> 197; 205 -> 30; 206 -> 23; 207 -> 47; 208 -> 96; 209 -> 239
          210 -> 129; 211 -> 126; 212 -> 21; 213 -> 173; 214 -> 52; 215 -> 120; 216 -> 109; 217 -> 209; 218 -> 62; 219 -> 180
          220 -> 135; 221 -> 5; 222 -> 241; 223 -> 162; 224 -> 82; 225 -> 177; 226 -> 3; 227 -> 198; 228 -> 56; 229 -> 143
          230 -> 125; 231 -> 100; 232 -> 39; 233 -> 138; 234 -> 134; 235 -> 137; 236 -> 11; 237 -> 225; 238 -> 200; 239 -> 118
          240 -> 251; 241 -> 156; 242 -> 97; 243 -> 37; 244 -> 218; 245 -> 215; 246 -> 128; 247 -> 164; 248 -> 203; 249 -> 182
          250 -> 71; 251 -> 242; 252 -> 233; 253 -> 14; 254 -> 19
          else -> 131
        }
        // The low byte of mixed seeds the even-position key and the next byte seeds the odd key.
        // Each has shift subtracted and wraps into 0..255. For example, a low byte of 10 with a
        // shift of 40 gives -30 + 256 = 226.
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Each parity has its own rolling key. After each character, the key is rotated right by 3
        // within 8 bits and XORed with the decoded character. For example, a key of 1 becomes 32
        // before the XOR. Each output therefore depends on every earlier character of the same
        // parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Later calls with the same index skip decoding and return this interned string.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
