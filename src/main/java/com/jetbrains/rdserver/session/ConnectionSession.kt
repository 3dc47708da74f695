/*
 * Tracks one peer's session: every wire passed to connect is recorded, and the first wire whose
 * connection grants control becomes the active wire. The confirmer is asked only once, and it
 * later completes stateFuture. onState then turns that state into resultFuture: at once, after a
 * two-second wait when no active wire exists yet, or with a null wire when the user declined or
 * the guest limit was reached. Each connect caller gets a future that maps this shared outcome to
 * a result for its own wire. After that, the session lives only while the chosen wire stays
 * connecting or connected, and its termination is reported to the confirmer.
 */
package com.jetbrains.rdserver.session

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.a.J.PeerAccess
import com.intellij.platform.split.connection.a.J.b.PeerConnection
import com.intellij.platform.split.connection.a.WireState
import com.intellij.platform.split.connection.a.ConnectedWireState
import com.intellij.platform.split.connection.a.ConnectingWireState
import com.intellij.platform.split.connection.a.PeerWire
import com.intellij.platform.split.connection.a.PeerConnectionResult
import com.jetbrains.rd.platform.util.delayFuture
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.session2.ConnectionHandler
import com.jetbrains.rdserver.session2.SessionDescriptor
import java.time.Duration
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

class ConnectionSession(
    val confirmer: ConnectionHandler,
    val descriptor: SessionDescriptor,
    private val isHost: Boolean
) {
    val peerName = descriptor.peerName
    val peerId = descriptor.peerId

    /**
     * Ends the session: its termination callback reports the close to the confirmer, and the
     * chosen wire's state subscription is bound to it.
     */
    private val lifetime = LifetimeDefinition()
    /**
     * Handed to the confirmer in askForConfirmation; the confirmer completes it with the
     * confirmation outcome, and onState reacts to that.
     */
    private val stateFuture = CompletableFuture<ConfirmationState>()
    /**
     * Shared final decision: the controlling wire (null on decline or guest limit) plus the state.
     * It completes at most once, because finish checks isDone and later complete calls on a
     * finished CompletableFuture do nothing.
     */
    private val resultFuture = CompletableFuture<Pair<PeerWire?, ConfirmationState>>()

    /**
     * Every wire seen by connect, in arrival order; finish falls back to the first one when no
     * wire has control permission.
     */
    private val wires = ArrayList<PeerWire>()
    /**
     * Ensures the confirmer is asked once per session, even when several wires connect.
     */
    private val confirmationStarted = AtomicBoolean()

    /**
     * First wire whose access allows control; connect sets it only while it is still null, so it
     * is never replaced.
     */
    private var activeWire: PeerWire? = null

    init {
        stateFuture.thenAccept(this::onState)
        lifetime.onTermination { this.onClosed() }
        // handle runs attachConnection whether resultFuture completes normally or exceptionally.
        resultFuture.handle(this::attachConnection)
    }

    fun terminate() {
        lifetime.terminate()
    }

    private fun finish(state: ConfirmationState) {
        if (resultFuture.isDone) {
            return
        }
        // wires.first() needs at least one entry; connect adds the wire before asking for
        // confirmation, so a state can only arrive once a wire is recorded.
        val wire: PeerWire = activeWire ?: wires.first()
        val seed = 42607942635135L.toInt()
        // Writes a debug message built from table entries, the chosen wire's connection and the
        // peer name.
        LOG.debug { decode(1867092150 - 26449, 1867092150 - 35707, seed) + wire.getConnection() + decode(1867092150 - 26450, -1867092150 + 10370, seed) + peerName }
        resultFuture.complete(Pair(wire, state))
    }

    private fun askForConfirmation(sessionDescriptor: SessionDescriptor, wire: PeerWire) {
        if (confirmationStarted.compareAndSet(false, true)) {
            // Only the first call gets past compareAndSet, so later wires reuse the pending
            // decision.
            confirmer.askForConfirmationIfNeeded(peerName, sessionDescriptor, wire, stateFuture)
        }
    }

    private fun hasPermission(wire: PeerWire): Boolean {
        // A wire with no connection or no access counts as having no permission.
        val connection: PeerConnection = wire.getConnection() ?: return false
        val access: PeerAccess = connection.getAccess() ?: return false
        return access.canControl()
    }

    fun connect(wire: PeerWire, sessionDescriptor: SessionDescriptor): CompletableFuture<PeerConnectionResult> {
        val seed = 111708600896L.toInt()
        // Only the first wire that can control is adopted; wires without control still join the
        // list and wait for the shared result.
        if (hasPermission(wire) && activeWire == null) {
            LOG.debug { decode(39452070 - 8264, -39452070 + 18203, seed) + wire.getConnection() + decode(39452070 - 8263, -39452070 + 26292, seed) }
            activeWire = wire
            // If the state was already decided while the session waited for a controlling wire,
            // this wire finishes the session now instead of waiting for the delayed finish.
            if (stateFuture.isDone) {
                LOG.debug { decode(39452070 - 8278, 39452070 - 21712, seed) + stateFuture.get() }
                finish(stateFuture.get())
            }
        }
        synchronized(wires) {
            wires.add(wire)
        }
        LOG.debug { decode(39452070 - 8276, -39452070 + 27008, seed) + wire.getConnection() + decode(39452070 - 8275, 39452070 - 7022, seed) + peerName + "" }
        askForConfirmation(sessionDescriptor, wire)
        // Each caller gets its own mapped future, so one shared decision yields per-wire results.
        return resultFuture.handle { pair, error -> resolveDecision(wire, pair, error) }
    }

    private fun onState(state: ConfirmationState?) {
        when (state) {
            // A decline or guest limit completes with a null wire, so resolveDecision passes the
            // state to every wire and attachConnection terminates the session.
            ConfirmationState.USER_DECLINED, ConfirmationState.GUEST_LIMIT_REACHED -> {
                resultFuture.complete(Pair(null, state))
                return
            }

            else -> {}
        }

        // Waits two seconds for a controlling wire. Example: state ACCEPTED while only a view-only
        // wire A exists; wire B with control arrives after one second and finishes with B. A then
        // resolves DECLINED and B ACCEPTED, and the delayed finish returns early because
        // resultFuture is done.
        if (activeWire == null) {
            // no wire has taken control yet, finish after a short delay
            delayFuture(Duration.ofSeconds(2)).thenAccept { delayedState: Unit ->
                finish(state!!)
            }
        } else {
            finish(state!!)
        }
    }

    private fun onClosed() {
        val seed = 22014022496593L.toInt()
        LOG.debug { decode(-1979812350 - 57275, -1979812350 - 47440, seed) + peerName + decode(-1979812350 - 57276, -1979812350 - 37314, seed) }
        // Lets the handler drop this session once its lifetime ends.
        confirmer.onClosed(this)
    }

    private fun attachConnection(pair: Pair<PeerWire?, ConfirmationState>, error: Throwable?) {
        val wire = pair.component1()
        val connection = wire?.getConnection()
        // Without a wire and connection there is nothing to watch, so the session ends at once.
        if (wire == null || connection == null) {
            lifetime.terminate()
        } else {
            // The subscription is bound to the session lifetime, so it stops when the session
            // terminates.
            connection.advise(lifetime.lifetime) { state: WireState ->
                this.onStateChanged(state)
            }
        }
    }

    private fun onStateChanged(state: WireState) {
        // Any wire state other than connecting or connected ends the session.
        if (state == ConnectingWireState.value || state == ConnectedWireState.value) {
            return
        }
        lifetime.terminate()
    }

    private fun resolveDecision(wire: PeerWire, pair: Pair<PeerWire?, ConfirmationState>, error: Throwable?): PeerConnectionResult {
        val seed = 115441919619027L.toInt()
        val controllingWire = pair.component1()
        val state = pair.component2()
        LOG.debug { decode(1788581220 + 45942, -1788581220 - 30552, seed) + wire.getConnection() + decode(1788581220 + 45941, -1788581220 - 45532, seed) + (if (controllingWire == null) null else controllingWire.getConnection()) + decode(1788581220 + 45940, -1788581220 - 46341, seed) + state + "" }
        // With no controlling wire, every wire gets the state; otherwise only the controlling wire
        // does. Example: controlling wire B, caller A gives allowed false and DECLINED.
        val allowed = controllingWire == null || controllingWire === wire
        LOG.debug { decode(1788581220 + 45947, 1788581220 + 37095, seed) + allowed }
        if (!allowed) {
            return PeerConnectionResult.DECLINED
        }
        // The when has no else branch, so a new ConfirmationState entry needs a matching branch
        // here.
        return when (state) {
            ConfirmationState.USER_DECLINED -> PeerConnectionResult.USER_DECLINED
            ConfirmationState.GUEST_LIMIT_REACHED -> PeerConnectionResult.GUEST_LIMIT_REACHED
            ConfirmationState.ACCEPTED -> PeerConnectionResult.ACCEPTED
            ConfirmationState.PASSWORD_REQUIRED -> PeerConnectionResult.PASSWORD_REQUIRED
        }
    }

    companion object {
        /**
         * Holds the 22 table entries that the init block fills and decode reads by index.
         */
        private val encodedStrings = arrayOfNulls<String>(22)

        // Unpacks the encoded string table
        init {
            // Reads length-prefixed chunks: the first chunk is 17 characters, and after each chunk
            // the next character gives the next chunk's length. Once the data runs out, a second
            // pass with chunk length 36 and key 2 runs before the loop stops.
            var count = 0
            var data = ""
            var chunkLength = 17
            var offset = -1
            var key = 27
            var lastBlock = false
            while (true) {
                offset++
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                var i = 0
                do {
                    val factor = when (i % 7) {
                        0 -> 72
                        1 -> 27
                        2 -> 54
                        3 -> 52
                        4 -> 9
                        5 -> 120
                        else -> 102
                    }
                    // Each character is XORed with the key combined with one of seven factors,
                    // chosen by its position modulo 7.
                    chars[i] = (chars[i].code xor (key xor factor)).toChar()
                    i++
                } while (i < chars.size)
                encodedStrings[count++] = String(chars).intern()
                offset += chunkLength
                if (offset < data.length) {
                    chunkLength = data[offset].code
                    continue
                }
                if (lastBlock) {
                    break
                }
                data = ""
                chunkLength = 36
                offset = -1
                key = 2
                lastBlock = true
            }
        }

        /**
         * Cache of decoded entries, parallel to encodedStrings and filled lazily by decode.
         */
        private val decodedStrings = arrayOfNulls<String>(22)

        private val LOG = Logger.getInstance(ConnectionSession::class.java)

        // Decodes an entry of the string table and caches the result
        private fun decode(id: Int, mask: Int, seed: Int): String {
            // The slot is the low 16 bits of id XOR seed XOR a constant; callers pass id as an
            // arithmetic expression that lands on a valid slot.
            val index = (id xor seed xor 0x2718) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the entry's first character selects a shift from this 256-entry
                // table.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 212; 1 -> 216; 2 -> 208; 3 -> 122; 4 -> 133; 5 -> 159; 6 -> 17; 7 -> 88
                    8 -> 92; 9 -> 238; 10 -> 179; 11 -> 10; 12 -> 81; 13 -> 56; 14 -> 255; 15 -> 63
                    16 -> 241; 17 -> 9; 18 -> 14; 19 -> 44; 20 -> 187; 21 -> 214; 22 -> 111; 23 -> 24
                    24 -> 68; 25 -> 82; 26 -> 207; 27 -> 125; 28 -> 8; 29 -> 205; 30 -> 128; 31 -> 175
                    32 -> 189; 33 -> 140; 34 -> 124; 35 -> 144; 36 -> 84; 37 -> 29; 38 -> 69; 39 -> 131
                    40 -> 151; 41 -> 74; 42 -> 54; 43 -> 224; 44 -> 192; 45 -> 235; 46 -> 155; 47 -> 185
                    48 -> 129; 49 -> 240; 50 -> 163; 51 -> 62; 52 -> 215; 53 -> 137; 54 -> 157; 55 -> 107
                    56 -> 83; 57 -> 39; 58 -> 222; 59 -> 182; 60 -> 170; 61 -> 102; 62 -> 42; 63 -> 34
                    64 -> 116; 65 -> 149; 66 -> 164; 67 -> 58; 68 -> 229; 69 -> 141; 70 -> 134; 71 -> 89
                    72 -> 98; 73 -> 180; 74 -> 231; 75 -> 78; 76 -> 184; 77 -> 253; 78 -> 181; 79 -> 162
                    80 -> 211; 81 -> 87; 82 -> 176; 83 -> 161; 84 -> 220; 85 -> 16; 86 -> 86; 87 -> 217
                    88 -> 198; 89 -> 85; 90 -> 1; 91 -> 104; 92 -> 218; 93 -> 115; 94 -> 118; 95 -> 232
                    96 -> 19; 97 -> 225; 98 -> 57; 99 -> 252; 100 -> 183; 101 -> 193; 102 -> 43; 103 -> 209
                    104 -> 36; 105 -> 206; 106 -> 31; 107 -> 165; 108 -> 188; 109 -> 194; 110 -> 177; 111 -> 108
                    112 -> 38; 113 -> 244; 114 -> 237; 115 -> 25; 116 -> 117; 117 -> 51; 118 -> 93; 119 -> 202
                    120 -> 223; 121 -> 64; 122 -> 171; 123 -> 67; 124 -> 0; 125 -> 59; 126 -> 153; 127 -> 243
                    128 -> 200; 129 -> 135; 130 -> 173; 131 -> 146; 132 -> 251; 133 -> 103; 134 -> 247; 135 -> 106
                    136 -> 234; 137 -> 96; 138 -> 52; 139 -> 196; 140 -> 152; 141 -> 94; 142 -> 210; 143 -> 142
                    144 -> 242; 145 -> 213; 146 -> 4; 147 -> 22; 148 -> 60; 149 -> 28; 150 -> 227; 151 -> 121
                    152 -> 26; 153 -> 113; 154 -> 136; 155 -> 109; 156 -> 154; 157 -> 168; 158 -> 126; 159 -> 18
                    160 -> 73; 161 -> 12; 162 -> 15; 163 -> 246; 164 -> 71; 165 -> 132; 166 -> 7; 167 -> 112
                    168 -> 6; 169 -> 172; 170 -> 204; 171 -> 226; 172 -> 33; 173 -> 101; 174 -> 239; 175 -> 65
                    176 -> 97; 177 -> 167; 178 -> 47; 179 -> 130; 180 -> 70; 181 -> 30; 182 -> 35; 183 -> 236
                    184 -> 99; 185 -> 120; 186 -> 254; 187 -> 61; 188 -> 219; 189 -> 110; 190 -> 191; 191 -> 199
                    192 -> 150; 193 -> 23; 194 -> 114; 195 -> 95; 196 -> 178; 197 -> 186; 198 -> 139; 199 -> 72
                    200 -> 49; 201 -> 2; 202 -> 197; 203 -> 50; 204 -> 11; 205 -> 41; 206 -> 119; 207 -> 3
                    208 -> 27; 209 -> 249; 210 -> 53; 211 -> 190; 212 -> 32; 213 -> 203; 214 -> 40; 215 -> 21
                    216 -> 160; 217 -> 174; 218 -> 20; 219 -> 230; 220 -> 5; 221 -> 233; 222 -> 77; 223 -> 145
                    224 -> 91; 225 -> 169; 226 -> 46; 227 -> 143; 228 -> 228; 229 -> 105; 230 -> 250; 231 -> 79
                    232 -> 138; 233 -> 37; 234 -> 13; 235 -> 158; 236 -> 245; 237 -> 195; 238 -> 166; 239 -> 127
                    240 -> 75; 241 -> 48; 242 -> 90; 243 -> 201; 244 -> 221; 245 -> 123; 246 -> 45; 247 -> 76
                    248 -> 55; 249 -> 100; 250 -> 147; 251 -> 148; 252 -> 80; 253 -> 248; 254 -> 156
                    else -> 66
                }
                val mixed = mask xor seed
                // Two keys come from the low and second bytes of mask XOR seed, minus the shift
                // and wrapped into 0 to 255. Example: a low byte of 10 with shift 30 gives -20,
                // which becomes 236.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate rolling keys. Each key is rotated right by 3
                // within 8 bits and mixed with the character just decoded, so each character
                // depends on the earlier characters of the same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // The decoded value is cached, so later calls with the same slot return it without
                // decoding again.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
