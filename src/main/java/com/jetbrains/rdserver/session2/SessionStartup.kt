/*
 * Runs the startup sequence of a project session for one client and traces it as a telemetry span.
 * The span and event names come from a string table that is decoded lazily. SessionStartup.start
 * moves between the EDT and the caller's context. On the EDT it calls the client listeners and
 * sets the solution's loaded flag. In the caller's context it starts message delivery and preloads
 * services. SessionStartupStrings.get turns an id, a seed and a salt derived from STRING_KEY into
 * a table slot and a decoding key, and it caches each entry it decodes.
 */
package com.jetbrains.rdserver.session2

import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Holds the sessions, solution, listener and lifetime that start passes on to the listener and
 * protocol calls.
 */
class SessionStartup(
        private val appSession: RemoteAppSessionImpl,
        private val listenerManager: PerClientProtocolExtListenerManager,
        private val projectSession: RemoteProjectSessionImpl,
        private val solution: Solution,
        private val clientListener: RemoteClientSessionListener,
        private val lifetime: LifetimeDefinition
) {
    suspend fun start(scope: CoroutineScope) {
        // toInt keeps only the low 32 bits of STRING_KEY, and every get call in start uses this
        // same salt.
        val salt = STRING_KEY.toInt()
        val span = TelemetryManager.getTracer(RDCT)
                .spanBuilder(SessionStartupStrings.get(-293596800 - -6254, -293596800 - -11743, salt))
                .startSpan()
        try {
            span.makeCurrent().use {
                // Listeners get the starting callback on the EDT, under this client's id and with
                // any modality, so it runs even while a modal dialog is open.
                withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {
                    clientListener.projectSessionStarting(projectSession, lifetime)
                }
                span.addEvent(SessionStartupStrings.get(-293596800 - -6250, 293596800 + 2448, salt))
                // Message delivery begins only after the starting callback returns, and before the
                // solution is marked as loaded.
                listenerManager.startDeliveringMessages(projectSession, solution)
                withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                    solution.isLoaded.set(true)
                }
                span.addEvent(SessionStartupStrings.get(-293596800 - -6248, 293596800 - 19921, salt))
                // Preloading runs in the caller's scope, and the started callback runs only after
                // preloadServices returns.
                projectSession.preloadServices(scope)
                withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {
                    clientListener.projectSessionStarted(projectSession, solution, lifetime)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown without marking the span as failed, while any other failure
            // sets ERROR status before it is rethrown.
            throw e
        } catch (e: Throwable) {
            span.setStatus(StatusCode.ERROR)
            throw e
        } finally {
            // The span ends on every path, including cancellation and failure.
            span.end()
        }
    }

    private companion object {
        private const val STRING_KEY = 16454313284219L
    }
}

/**
 * Lazily decodes the encoded string table used by [SessionStartup].
 */
private object SessionStartupStrings {
    // Per-position mask applied while unpacking the packed chunks.
    private val CHUNK_MASK = intArrayOf(100, 57, 12, 9, 12, 29, 97)

    // Offset table indexed by the low byte of an entry's first character.
    private val SUBSTITUTION = intArrayOf(
            251, 114, 11, 160, 58, 244, 123, 83, 3, 200,
            185, 241, 140, 202, 130, 108, 171, 245, 81, 95,
            204, 187, 220, 161, 226, 56, 15, 156, 76, 100,
            22, 237, 55, 137, 40, 196, 116, 24, 146, 119,
            215, 73, 139, 154, 113, 192, 229, 13, 247, 62,
            175, 54, 50, 135, 191, 193, 78, 141, 121, 127,
            117, 162, 180, 34, 107, 254, 149, 253, 109, 36,
            28, 43, 176, 0, 74, 248, 184, 222, 27, 213,
            194, 92, 198, 167, 214, 33, 145, 201, 255, 60,
            44, 132, 66, 224, 227, 195, 20, 178, 88, 147,
            236, 65, 173, 30, 96, 144, 102, 89, 39, 246,
            221, 41, 129, 252, 134, 208, 106, 68, 17, 211,
            51, 35, 42, 210, 7, 218, 159, 153, 157, 148,
            9, 216, 207, 164, 69, 12, 228, 169, 131, 168,
            6, 25, 206, 71, 80, 219, 177, 16, 217, 63,
            59, 120, 163, 84, 47, 143, 128, 75, 152, 101,
            26, 174, 94, 103, 182, 138, 239, 104, 179, 14,
            19, 238, 225, 125, 150, 91, 243, 72, 67, 93,
            234, 57, 99, 190, 90, 249, 172, 250, 133, 18,
            142, 46, 136, 77, 10, 1, 5, 61, 205, 118,
            231, 70, 98, 53, 38, 23, 97, 49, 111, 242,
            165, 31, 126, 166, 230, 52, 48, 124, 21, 233,
            203, 2, 197, 151, 105, 110, 183, 235, 189, 181,
            82, 155, 37, 32, 115, 122, 85, 45, 209, 4,
            79, 199, 86, 170, 240, 64, 8, 223, 188, 186,
            29, 87, 158, 112, 232, 212
    )

    /**
     * Holds the decoded entries, and get fills it one slot at a time. Both arrays have 8 slots, so
     * a slot outside 0..7 fails.
     */
    private val decoded = arrayOfNulls<String>(8)
    private val encoded: Array<String?>

    /**
     * Fills encoded from two packed runs that use different first lengths and keys. The second run
     * starts at the slot count the first run returns.
     */
    init {
        val table = arrayOfNulls<String>(8)
        val count = unpack("", '\u001f'.code, 14, table, 0)
        unpack("", '%'.code, 113, table, count)
        encoded = table
    }

    /**
     * Splits [data] into length-prefixed chunks (the first length is given separately),
     * unmasks each chunk with [key] and stores it from [start] on. Returns the next free slot.
     */
    private fun unpack(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
        var index = start
        var length = firstLength
        // pos starts at -1 so the first increment lands on the first chunk. On later passes the
        // increment steps over the length character that prefixes the next chunk.
        var pos = -1
        while (true) {
            pos++
            val chars = data.substring(pos, pos + length).toCharArray()
            for (i in chars.indices) {
                // The mask repeats every 7 characters within a chunk, so position 8 uses key xor
                // CHUNK_MASK[1], which is key xor 57.
                chars[i] = (chars[i].code xor (key xor CHUNK_MASK[i % 7])).toChar()
            }
            target[index++] = String(chars).intern()
            pos += length
            // If data ends right after a chunk, the run stops and returns the slot after the last
            // one written.
            if (pos >= data.length) {
                return index
            }
            length = data[pos].code
        }
    }

    fun get(id: Int, seed: Int, salt: Int): String {
        // The slot keeps only the low 16 bits of the mixed id, so it must come out below 8 to
        // index the tables.
        val slot = (id xor salt xor 0xffffbb95.toInt()) and 0xffff
        if (decoded[slot] == null) {
            val chars = encoded[slot]!!.toCharArray()
            // The low byte of the first encoded character picks an offset that shifts both
            // starting keys.
            val offset = SUBSTITUTION[chars[0].code and 0xff]
            val mixed = seed xor salt
            // even and odd start from the low byte and the second byte of seed xor salt, minus the
            // offset, wrapped into 0..255. For example, a low byte of 10 with an offset of 40
            // gives -30, which wraps to 226.
            var even = (mixed and 0xff) - offset
            if (even < 0) {
                even += 256
            }
            var odd = ((mixed and 0xffff) ushr 8) - offset
            if (odd < 0) {
                odd += 256
            }
            for (i in chars.indices) {
                // After each character, its key changes based on the character just decoded. For
                // example, rotating even = 0x81 right by 3 within 8 bits gives 0x30, and xoring a
                // decoded 'a' (0x61) gives 0x51.
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor even).toChar()
                    even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor odd).toChar()
                    odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                }
            }
            // The result is cached, so later calls for the same slot return it without decoding
            // again.
            decoded[slot] = String(chars).intern()
        }
        return decoded[slot]!!
    }
}
