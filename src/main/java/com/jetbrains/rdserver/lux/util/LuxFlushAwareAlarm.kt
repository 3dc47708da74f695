/*
 * Polls an adapter on a repeating alarm. When the adapter has collected draw operations but has
 * gone longer than a set interval without a flush, it logs window painting details, can repair
 * painting state through reflection, and can force a flush. The companion reads its switches and
 * timings once, at class load, from keys returned by decrypt, which reads a table built by
 * decodeTable and caches each decoded entry. Construction schedules the first inspect after the
 * first-flush delay, and each inspect then schedules the next one at the interval until the alarm
 * is disposed. inspect compares the current time against lastFlushTime, and notifyFlush is the
 * only method that updates that timestamp.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE") // JDK-internal AWT/Swing classes: kotlinc has no --add-exports
package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.ReflectionHelper
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Passing adapter.disposable as the parent ties the alarm's lifetime, and that of its pending
 * requests, to the adapter.
 */
class LuxFlushAwareAlarm(private val adapter: LuxComponentAdapter) : Alarm(adapter.disposable) {

    companion object {
        private const val INIT_KEY = 22306418516584L

        /**
         * These two arrays must stay declared above the settings below, because companion
         * properties initialize in declaration order and the decrypt calls that follow read both
         * arrays; declared lower, they would still be uninitialized when decrypt runs. Each holds
         * 40 slots, so every index decrypt computes must fall in 0..39.
         */
        private val encodedStrings: Array<String?> = decodeTable()
        private val decodedStrings = arrayOfNulls<String>(40)

        /**
         * Each setting falls back to its default when no value is returned. toBoolean yields true
         * only for a case-insensitive "true", so any other text turns the switch off.
         */
        private val flushAwareEnabled: Boolean =
            setting(decrypt(-1641620971, -1641634229, INIT_KEY.toInt()))?.toBoolean() ?: true

        private val flushAwareInformEnabled: Boolean =
            setting(decrypt(-1641620974, -1641623746, INIT_KEY.toInt()))?.toBoolean() ?: true

        /**
         * A non-numeric value such as "abc" makes toIntOrNull return null, so the interval falls
         * back to 100 ms.
         */
        private val flushAwareIntervalMs: Int =
            setting(decrypt(-1641620973, 1641626809, INIT_KEY.toInt()))?.toIntOrNull() ?: 100

        private val flushAwareFirstFlushDelayMs: Int =
            setting(decrypt(-1641620976, -1641618404, INIT_KEY.toInt()))?.toIntOrNull() ?: 2000

        private val flushAwareForceFlush: Boolean =
            setting(decrypt(-1641620975, -1641621967, INIT_KEY.toInt()))?.toBoolean() ?: true

        private val flushAwareAutoRecovery: Boolean =
            setting(decrypt(-1641620946, -1641638603, INIT_KEY.toInt()))?.toBoolean() ?: true

        private val FLUSH_AWARE_ENABLED_KEY = decrypt(-1641620948, -1641617038, INIT_KEY.toInt())
        private val FLUSH_AWARE_INFORM_KEY = decrypt(-1641620947, 1641618155, INIT_KEY.toInt())
        private val FLUSH_AWARE_INTERVAL_KEY = decrypt(-1641620950, -1641619664, INIT_KEY.toInt())
        private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY = decrypt(-1641620949, 1641632075, INIT_KEY.toInt())
        private val FLUSH_AWARE_FORCE_FLUSH_KEY = decrypt(-1641620952, 1641638241, INIT_KEY.toInt())
        private val FLUSH_AWARE_AUTO_RECOVERY = decrypt(-1641620951, 1641621299, INIT_KEY.toInt())

        private val logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

        // Reads a configuration value through a reflectively resolved static method
        private fun setting(key: String): String? {
            val args = ReflectionHelper.args(key)
            val method = ReflectionHelper.method(-2044320456312927546L, INIT_KEY)
            return try {
                method.invoke(null, *args) as String?
            } catch (e: InvocationTargetException) {
                // Rethrowing targetException surfaces the exception raised inside the invoked
                // method itself, so callers see the original failure rather than the reflection
                // wrapper.
                throw e.targetException
            }
        }

        // Builds the encoded string table from two length-prefixed segment lists
        private fun decodeTable(): Array<String?> {
            val table = arrayOfNulls<String>(40)
            var count = 0
            count = decodeSegments(table, count, "", 7, 8)
            decodeSegments(table, count, "", 25, 94)
            return table
        }

        /**
         * Splits data into consecutive segments, starting with one of firstLength characters.
         * After each segment, the next character gives the length of the following one, and
         * decoding stops once the position reaches the end of data. Each character is xored with
         * mask xor a shift that repeats every seven positions, so index 7 uses the same shift as
         * index 0. Returns the next free slot, so a second call can keep filling the same table.
         */
        private fun decodeSegments(table: Array<String?>, start: Int, data: String, firstLength: Int, mask: Int): Int {
            var count = start
            var position = -1
            var length = firstLength
            while (true) {
                position++
                val chars = data.substring(position, position + length).toCharArray()
                for (j in chars.indices) {
                    val shift = when (j % 7) {
                        0 -> 71
                        1 -> 97
                        2 -> 39
                        3 -> 47
                        4 -> 109
                        5 -> 116
                        else -> 72
                    }
                    chars[j] = (chars[j].code xor (mask xor shift)).toChar()
                }
                table[count++] = String(chars).intern()
                position += length
                if (position >= data.length) {
                    return count
                }
                // The length character is read at position here, and the increment at the top of
                // the loop steps past it before the next segment is cut.
                length = data[position].code
            }
        }

        // Decodes and caches one entry of the encoded string table
        private fun decrypt(selector: Int, seed: Int, key: Int): String {
            // The low 16 bits of selector xor key xor 0x3866 pick the slot. Each slot is decoded
            // once, and later calls return the interned cached string.
            val index = (selector xor key xor 0x3866) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the first character, passed through substitute, gives a shift
                // that is subtracted from each of the two low bytes of seed xor key. A negative
                // result wraps by adding 256, so a byte of 10 with a shift of 30 gives 236.
                val shift = substitute(chars[0].code and 0xff)
                val mixed = seed xor key
                var even = (mixed and 0xff) - shift
                if (even < 0) {
                    even += 256
                }
                var odd = ((mixed and 0xffff) ushr 8) - shift
                if (odd < 0) {
                    odd += 256
                }
                // Even and odd positions keep separate running keys. After each character, its key
                // is rotated right by three bits within one byte and then xored with the character
                // just decoded, so a key of 8 rotates to 1 before the xor. Each output therefore
                // depends on every earlier character of the same parity.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }

        /**
         * Maps each input from 0 to 254 to its own listed value; 255 and any other input give 69.
         * decrypt only passes values masked to 0..255.
         */
        private fun substitute(value: Int): Int = when (value) {
            0 -> 170; 1 -> 216; 2 -> 222; 3 -> 243; 4 -> 240; 5 -> 156; 6 -> 31; 7 -> 100
            8 -> 91; 9 -> 97; 10 -> 67; 11 -> 73; 12 -> 162; 13 -> 245; 14 -> 188; 15 -> 138
            16 -> 89; 17 -> 120; 18 -> 230; 19 -> 93; 20 -> 239; 21 -> 121; 22 -> 54; 23 -> 238
            24 -> 154; 25 -> 126; 26 -> 98; 27 -> 3; 28 -> 181; 29 -> 101; 30 -> 77; 31 -> 136
            32 -> 16; 33 -> 166; 34 -> 204; 35 -> 30; 36 -> 119; 37 -> 209; 38 -> 195; 39 -> 196
            40 -> 130; 41 -> 125; 42 -> 189; 43 -> 246; 44 -> 175; 45 -> 200; 46 -> 211; 47 -> 22
            48 -> 160; 49 -> 190; 50 -> 63; 51 -> 104; 52 -> 223; 53 -> 207; 54 -> 82; 55 -> 161
            56 -> 132; 57 -> 75; 58 -> 158; 59 -> 124; 60 -> 174; 61 -> 10; 62 -> 0; 63 -> 253
            64 -> 42; 65 -> 241; 66 -> 131; 67 -> 244; 68 -> 115; 69 -> 193; 70 -> 29; 71 -> 217
            72 -> 213; 73 -> 226; 74 -> 249; 75 -> 90; 76 -> 201; 77 -> 11; 78 -> 64; 79 -> 106
            80 -> 199; 81 -> 197; 82 -> 55; 83 -> 146; 84 -> 184; 85 -> 43; 86 -> 140; 87 -> 206
            88 -> 212; 89 -> 107; 90 -> 215; 91 -> 177; 92 -> 173; 93 -> 242; 94 -> 251; 95 -> 109
            96 -> 24; 97 -> 87; 98 -> 227; 99 -> 236; 100 -> 186; 101 -> 50; 102 -> 176; 103 -> 149
            104 -> 112; 105 -> 165; 106 -> 168; 107 -> 220; 108 -> 59; 109 -> 142; 110 -> 192; 111 -> 128
            112 -> 60; 113 -> 9; 114 -> 247; 115 -> 105; 116 -> 141; 117 -> 57; 118 -> 7; 119 -> 72
            120 -> 37; 121 -> 33; 122 -> 111; 123 -> 79; 124 -> 150; 125 -> 86; 126 -> 155; 127 -> 133
            128 -> 66; 129 -> 255; 130 -> 233; 131 -> 163; 132 -> 6; 133 -> 5; 134 -> 191; 135 -> 219
            136 -> 144; 137 -> 41; 138 -> 235; 139 -> 234; 140 -> 83; 141 -> 153; 142 -> 62; 143 -> 129
            144 -> 56; 145 -> 127; 146 -> 18; 147 -> 185; 148 -> 23; 149 -> 61; 150 -> 84; 151 -> 17
            152 -> 103; 153 -> 152; 154 -> 21; 155 -> 254; 156 -> 28; 157 -> 39; 158 -> 218; 159 -> 147
            160 -> 46; 161 -> 44; 162 -> 85; 163 -> 228; 164 -> 26; 165 -> 49; 166 -> 224; 167 -> 252
            168 -> 19; 169 -> 248; 170 -> 92; 171 -> 48; 172 -> 58; 173 -> 122; 174 -> 76; 175 -> 183
            176 -> 232; 177 -> 114; 178 -> 250; 179 -> 151; 180 -> 70; 181 -> 95; 182 -> 229; 183 -> 123
            184 -> 8; 185 -> 15; 186 -> 36; 187 -> 179; 188 -> 38; 189 -> 65; 190 -> 137; 191 -> 148
            192 -> 34; 193 -> 51; 194 -> 202; 195 -> 40; 196 -> 117; 197 -> 214; 198 -> 80; 199 -> 172
            200 -> 113; 201 -> 81; 202 -> 45; 203 -> 182; 204 -> 32; 205 -> 171; 206 -> 13; 207 -> 187
            208 -> 20; 209 -> 52; 210 -> 145; 211 -> 157; 212 -> 167; 213 -> 134; 214 -> 116; 215 -> 237
            216 -> 208; 217 -> 27; 218 -> 139; 219 -> 96; 220 -> 78; 221 -> 180; 222 -> 110; 223 -> 203
            224 -> 108; 225 -> 25; 226 -> 178; 227 -> 4; 228 -> 205; 229 -> 194; 230 -> 225; 231 -> 143
            232 -> 231; 233 -> 164; 234 -> 169; 235 -> 88; 236 -> 2; 237 -> 221; 238 -> 198; 239 -> 47
            240 -> 135; 241 -> 99; 242 -> 12; 243 -> 71; 244 -> 118; 245 -> 1; 246 -> 94; 247 -> 159
            248 -> 53; 249 -> 74; 250 -> 210; 251 -> 102; 252 -> 14; 253 -> 35; 254 -> 68
            else -> 69
        }
    }

    /**
     * Starts at construction time, so the first check measures from when the alarm was created.
     */
    private var lastFlushTime: Instant = Instant.now()

    init {
        // Nothing is scheduled when guardToken() returns null or the feature is disabled, and in
        // that case inspect never runs for this instance.
        if (guardToken() != null && flushAwareEnabled) {
            schedule(flushAwareFirstFlushDelayMs)
        }
    }

    /**
     * Resetting the timestamp postpones the next trigger until another full interval passes
     * without a call.
     */
    fun notifyFlush() {
        lastFlushTime = Instant.now()
    }

    private fun inspect() {
        // The Int form of this key goes to every decrypt call in this method, and the Long form
        // goes to ReflectionHelper.method.
        val key = 96818273403208L
        val intKey = key.toInt()
        val now = Instant.now()
        val numberOfCollectedOps = adapter.drawOperationsCollected()
        val durationSinceLastFlush = now.toEpochMilli() - lastFlushTime.toEpochMilli()

        // All three conditions must hold: the adapter is bound, it has at least one collected
        // operation, and strictly more than the interval has passed. With a 100 ms interval,
        // exactly 100 ms since the last flush does not trigger.
        if (adapter.isBound && numberOfCollectedOps > 0 && durationSinceLastFlush > flushAwareIntervalMs) {
            val awtWindow = adapter.window

            // The cast throws ClassCastException if the window is not a RootPaneContainer. The !!
            // operators throw if the repaint manager or the property value read below is null.
            val rootPane = (awtWindow as RootPaneContainer).rootPane
            val repaintManager = RepaintManager.currentManager(awtWindow)!!
            val repaintManagerPropertyName = decrypt(1120631084, -1120622884, intKey)
            // Kotlin reflection finds the member property with the decoded name, opens it with
            // isAccessible and reads it from the repaint manager.
            val repaintManagerPropertyValue = (repaintManager::class.memberProperties
                .firstOrNull { it.name == repaintManagerPropertyName } as? KProperty1<Any, *>)
                ?.apply { isAccessible = true }
                ?.get(repaintManager)!!
            // This value comes from the runtime class name of the property value and feeds both
            // the warning and the recovery check below.
            val propertyValueShortName = repaintManagerPropertyValue::class.java.name
                .split("")
                .last()

            val windowBufferStrategy = awtWindow.bufferStrategy
            // These readings are all taken before any recovery step changes them, so the log and
            // the recovery decisions describe the state at the moment of the check.
            val vsyncRequested = SwingUtilities3.isVsyncRequested(awtWindow)
            // rootPaneFlag is null when there is no root pane, when no property has the decoded
            // name, or when its value is not a Boolean.
            val rootPaneFlag = rootPane?.let {
                val rootPanePropertyName = decrypt(1120631082, -1120618802, intKey)
                (it::class.memberProperties
                    .firstOrNull { property -> property.name == rootPanePropertyName } as? KProperty1<Any, *>)
                    ?.apply { isAccessible = true }
                    ?.get(it) as? Boolean
            }

            if (flushAwareInformEnabled) {
                // The force-flush part of the message is added only when forced flushing is on;
                // otherwise an empty string takes its place.
                val forcedFlushMessagePart = if (flushAwareForceFlush) decrypt(1120631083, -1120615677, intKey) else ""
                val message = (decrypt(1120631080, 1120625546, intKey) + durationSinceLastFlush +
                    decrypt(1120631081, 1120619136, intKey) + numberOfCollectedOps +
                    decrypt(1120631078, -1120615830, intKey) + forcedFlushMessagePart +
                    decrypt(1120631079, 1120625020, intKey) + propertyValueShortName +
                    decrypt(1120631076, -1120615414, intKey) + windowBufferStrategy +
                    decrypt(1120631077, -1120604227, intKey) + vsyncRequested +
                    decrypt(1120631074, 1120630978, intKey) + rootPaneFlag +
                    decrypt(1120631075, 1120630137, intKey)).trimIndent()

                logger.warn(message)
            }

            // Each recovery step logs once when it is examined and again only when it acts, so the
            // log shows which steps ran.
            if (flushAwareAutoRecovery) {
                logger.info(decrypt(1120631072, -1120632008, intKey))
                logger.info(decrypt(1120631073, -1120607984, intKey))
                // When the class name differs from the expected decoded name, a new instance of a
                // class named by the table is built from its no-argument declared constructor. One
                // reflective method is invoked on the constructor with the argument true, a second
                // is invoked with no arguments and returns the instance, and setField stores that
                // instance into a field of the repaint manager.
                if (propertyValueShortName != decrypt(1120631102, 1120616686, intKey)) {
                    logger.info(decrypt(1120631103, -1120606825, intKey))

                    val declaredConstructor = Class.forName(decrypt(1120631100, -1120610476, intKey)).getDeclaredConstructor()
                    val accessArgs = ReflectionHelper.args(true)
                    val accessMethod = ReflectionHelper.method(4876425869164080782L, key)
                    try {
                        accessMethod.invoke(declaredConstructor, *accessArgs)
                    } catch (e: InvocationTargetException) {
                        throw e.targetException
                    }
                    val creationArgs = ReflectionHelper.noArgs()
                    val creationMethod = ReflectionHelper.method(4847655666377819010L, key)
                    val createdInstance = try {
                        creationMethod.invoke(declaredConstructor, *creationArgs)
                    } catch (e: InvocationTargetException) {
                        throw e.targetException
                    }
                    repaintManager.setField(decrypt(1120631101, -1120622063, intKey), createdInstance)
                }

                logger.info(decrypt(1120631098, 1120627603, intKey))
                // A missing strategy is replaced with one that uses two buffers.
                if (windowBufferStrategy == null) {
                    logger.info(decrypt(1120631099, 1120610362, intKey))
                    awtWindow.createBufferStrategy(2)
                }

                logger.info(decrypt(1120631096, 1120612841, intKey))
                // Vsync is requested for the window only when it was not already requested at the
                // time of the check.
                if (!vsyncRequested) {
                    logger.info(decrypt(1120631097, -1120611890, intKey))
                    SwingUtilities3.setVsyncRequested(awtWindow, true)
                }

                logger.info(decrypt(1120631094, 1120604512, intKey))
                // Comparing with false skips the null case, so a flag that could not be read is
                // left untouched.
                if (rootPaneFlag == false && rootPane != null) {
                    logger.info(decrypt(1120631095, -1120620475, intKey))
                    rootPane.setField(decrypt(1120631092, 1120622223, intKey), true)
                }
            }

            // The forced flush runs whether or not recovery ran, but only inside the triggering
            // branch.
            if (flushAwareForceFlush) {
                adapter.flush()
            }

        }

        // Every pass reschedules, whether or not it triggered, which makes inspect a periodic
        // poll. The disposal check ends the loop once the alarm is disposed.
        if (isDisposed) { return }

        schedule(flushAwareIntervalMs)
    }

    private fun schedule(delayMillis: Int) {
        // ModalityState.any() lets the request run even while a modal dialog is showing.
        addRequest(::inspect, delayMillis, ModalityState.any())
    }
}
