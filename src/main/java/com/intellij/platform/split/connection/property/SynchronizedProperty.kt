/*
 * Holds one connection state behind a reentrant lock and broadcasts accepted transitions to
 * subscribers through a signal, with a flow adapter over the same property. Every write path
 * except reset goes through assignValue, which checks the transition under the lock and reports
 * whether the state actually moved. Only then is the signal fired, after the lock is released.
 * Error messages are built from a companion table of masked strings that is unmasked when the
 * companion initializes and decoded lazily per index, with each result cached.
 */
package com.intellij.platform.split.connection.property

import com.intellij.openapi.rd.IPropertyViewWithFlow
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.Flow

/**
 * This object represents the current (known) state of connection, guarded by a lock.
 * After created its initial state is [ConnectingState]; that state can't be set again except by [reset].
 * From [ConnectingState] or [ConnectedState] any other state can be set.
 * From [ErrorState], setting [ErrorState] or [ClosedState] is ignored; other states fail.
 * From [DeclinedState], setting [DeclinedState] or [ClosedState] is ignored; other states fail.
 * Once it becomes [ClosedState], setting any other state fails.
 */
class SynchronizedProperty : IProperty<ConnectionState>, IPropertyViewWithFlow<ConnectionState> {

  /**
   * Reentrant, so setIfChanged can hold it while assignValue acquires it again on the same thread.
   */
  private val lock = ReentrantLock()

  private var state: ConnectionState = ConnectingState

  private val changed = Signal<ConnectionState>()

  override fun set(value: ConnectionState) {
    this.value = value
  }

  override var value: ConnectionState
    get() = state
    set(value) {
      // Listeners hear only real changes: equal values and ignored terminal-state writes return
      // false, and forbidden transitions throw before firing.
      if (assignValue(value)) {
        changed.fire(value)
      }
    }

  override fun asFlow(): Flow<ConnectionState> {
    return FlowAdapter(this)
  }

  /**
   * Returns true only when the state field was replaced. Forbidden transitions throw
   * IllegalStateException through error(), with a message that includes the current state and, for
   * most cases, the requested one.
   */
  private fun assignValue(value: ConnectionState): Boolean {
    val seed = 91479099444267L.toInt()
    lock.withLock {
      // The equality check runs before the ConnectingState check, so writing ConnectingState while
      // already connecting is a silent no-op rather than an error.
      if (state == value) return false
      if (value == ConnectingState) {
        error(decryptString(-590994630 - 11548, 590994630 + 22926, seed) + state +
              decryptString(-590994630 - 11553, -590994630 - 29621, seed))
      }

      // ConnectingState and ConnectedState fall through to else and accept any other value,
      // because ConnectingState was already rejected above.
      when (state) {
        is ErrorState -> {
          when (value) {
            is ConnectingState -> error(decryptString(-590994630 - 11554, 590994630 + 39195, seed))
            is ErrorState, is ClosedState -> Unit // ignored
            is DeclinedState -> error(decryptString(-590994630 - 11551, -590994630 - 35628, seed) + state +
                                 decryptString(-590994630 - 11552, 590994630 + 32734, seed) + value)
            is ConnectedState -> error(decryptString(-590994630 - 11557, 590994630 + 33660, seed) + state +
                                       decryptString(-590994630 - 11558, 590994630 + 20808, seed) + value)
          }
          // ErrorState, DeclinedState and ClosedState never return true, so once one is reached
          // only reset can move the state again.
          return false
        }
        is DeclinedState -> {
          when (value) {
            is ConnectingState -> error(decryptString(-590994630 - 11555, -590994630 - 34234, seed))
            is ErrorState -> error(decryptString(-590994630 - 11557, 590994630 + 33660, seed) + state +
                               decryptString(-590994630 - 11558, 590994630 + 20808, seed) + value)
            is ClosedState, is DeclinedState -> Unit // ignored
            is ConnectedState -> error(decryptString(-590994630 - 11557, 590994630 + 33660, seed) + state +
                                       decryptString(-590994630 - 11558, 590994630 + 20808, seed) + value)
          }
          return false
        }
        is ClosedState -> {
          when (value) {
            is ConnectingState -> error(decryptString(-590994630 - 11555, -590994630 - 34234, seed))
            is ErrorState, is ConnectedState, is DeclinedState ->
              error(decryptString(-590994630 - 11557, 590994630 + 33660, seed) + state +
                    decryptString(-590994630 - 11558, 590994630 + 20808, seed) + value)
            is ClosedState -> Unit // ignored
          }
          return false
        }
        else -> Unit
      }

      state = value
      return true
    }
  }

  override fun advise(lifetime: Lifetime,
                      handler: (ConnectionState) -> Unit) {
    // A dead lifetime gets neither the current value nor a subscription.
    if (!lifetime.isAlive) return

    // Holding the lock means no assignValue can change the state between the handler's first call
    // and its subscription.
    lock.withLock {
      handler(value)
      change.advise(lifetime, handler)
    }
  }

  override val change: ISource<ConnectionState>
    get() = changed

  /**
   * Makes current state equal to [ConnectingState] without notifying listeners
   */
  fun reset() {
    // The signal is not fired, so subscribers keep the last state they were given.
    lock.withLock {
      state = ConnectingState
    }
  }

  fun setIfChanged(value: ConnectionState): Boolean {
    lock.withLock {
      // From a terminal state this returns false without reaching assignValue, so these calls
      // never throw. From ConnectedState, passing ConnectingState still throws inside assignValue.
      if (state != ConnectingState && state != ConnectedState) {
        // only applies while connecting or connected
        return false
      }
      if (!assignValue(value)) return false
    }

    // Fired outside the lock, and only after the state actually changed.
    changed.fire(value)
    return true
  }

  fun setState(value: ConnectionState) = set(value)

  fun setError(error: ErrorState) = set(error)

  fun setAndRun(value: ConnectionState, block: () -> Unit) {
    // The block runs only when this call itself caused the transition.
    if (!setIfChanged(value)) return

    block()
  }

  companion object {
    /** Whether the connection is still connecting or connected. */
    fun isRunning(property: SynchronizedProperty): Boolean = property.value.let { it == ConnectingState || it == ConnectedState }

    fun isConnected(property: SynchronizedProperty): Boolean = property.value == ConnectedState

    /**
     * Cycled by position modulo 7 in unmaskSegment.
     */
    private val SEGMENT_MASK = intArrayOf(24, 109, 54, 106, 51, 35, 118)

    private val KEY_TABLE = intArrayOf(
      243, 225, 108, 2, 158, 63, 105, 112, 86, 72, 118, 154, 70, 163, 128, 99,
      76, 179, 88, 172, 89, 81, 238, 23, 1, 57, 125, 109, 12, 198, 26, 220,
      201, 38, 132, 177, 95, 131, 190, 21, 110, 30, 241, 129, 193, 10, 152, 79,
      142, 246, 208, 213, 24, 106, 171, 58, 92, 55, 164, 228, 46, 254, 184, 48,
      149, 29, 167, 62, 232, 54, 151, 233, 199, 104, 9, 140, 194, 121, 248, 7,
      19, 146, 0, 101, 181, 73, 13, 5, 159, 224, 43, 75, 83, 80, 34, 216,
      124, 240, 51, 169, 85, 60, 138, 247, 6, 215, 37, 53, 97, 211, 235, 217,
      71, 207, 229, 69, 141, 214, 4, 145, 202, 234, 114, 160, 188, 218, 111, 32,
      126, 42, 245, 139, 64, 65, 253, 74, 191, 196, 87, 39, 115, 14, 170, 251,
      162, 103, 107, 22, 98, 186, 204, 68, 206, 166, 61, 17, 212, 25, 90, 135,
      174, 44, 77, 117, 230, 249, 223, 136, 56, 3, 15, 18, 175, 182, 252, 93,
      153, 195, 236, 222, 144, 147, 156, 66, 176, 255, 59, 209, 183, 123, 33, 185,
      200, 119, 102, 82, 231, 20, 127, 165, 31, 49, 67, 155, 187, 221, 35, 137,
      50, 148, 250, 91, 205, 180, 45, 36, 84, 16, 47, 122, 227, 27, 40, 150,
      130, 41, 94, 133, 192, 189, 161, 219, 134, 242, 11, 113, 8, 143, 203, 78,
      173, 120, 168, 178, 197, 28, 116, 237, 210, 244, 52, 239, 226, 100, 157, 96
    )

    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Thirteen slots. decodedStrings has the same size, so both arrays share one index space.
      val table = arrayOfNulls<String>(13)
      var count = 0
      var blob = ""
      var blobLength = blob.length
      var segmentLength = 8
      var position = -1
      var key = 106
      var lastBlob = false
      while (true) {
        // Skips the length character; the first segment of each blob has none and starts at 0
        // after this increment.
        position++
        table[count++] = unmaskSegment(blob.substring(position, position + segmentLength), key)
        position += segmentLength
        if (position < blobLength) {
          // each following segment is prefixed by its length
          segmentLength = blob[position].code
          continue
        }
        if (lastBlob) break
        // the second blob is unmasked with another key
        blob = ""
        blobLength = blob.length
        segmentLength = 8
        position = -1
        key = 111
        lastBlob = true
      }
      encryptedStrings = table
      decodedStrings = arrayOfNulls(13)
    }

    private fun unmaskSegment(segment: String, key: Int): String {
      val chars = segment.toCharArray()
      var i = 0
      do {
        // Each character is XORed with the blob key combined with the mask entry for its position.
        chars[i] = (chars[i].code xor (key xor SEGMENT_MASK[i % 7])).toChar()
        i++
      } while (i < chars.size)
      return String(chars).intern()
    }

    private fun decryptString(id: Int, key: Int, seed: Int): String {
      // Only the low 16 bits are kept, giving the slot in both arrays.
      val index = (id xor seed xor 0xfffffa36.toInt()) and 0xffff
      // A slot is decoded at most once; later calls return the cached interned string.
      decodedStrings[index]?.let { return it }

      val chars = encryptedStrings[index]!!.toCharArray()
      // The first encrypted character selects a table entry that offsets both starting keys.
      val shift = KEY_TABLE[chars[0].code and 0xff]
      val mixed = key xor seed
      // Subtraction wraps modulo 256. For example, a low byte of 10 with a shift of 30 gives -20,
      // which becomes 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // This is an 8-bit rotate right by 3, so 1 becomes 32, mixed with the already decoded
          // character. Each key therefore depends on all earlier characters at the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val result = String(chars).intern()
      // Stored for reuse by later calls with the same index.
      decodedStrings[index] = result
      return result
    }
  }
}
