/*
 * Runs a QUIC client connection over a shared datagram socket and moves application bytes between
 * blocking queues and one QUIC stream. Socket callbacks queue the peer's datagrams and signal
 * wakeupQueue. A dedicated thread owns the native connection: it waits on wakeupQueue for at most
 * quiche's next timer, feeds queued datagrams into quiche, drives the connecting, connected,
 * closed and error states, copies readable stream data into receivedQueue, writes toSendQueue
 * chunks to stream 4, and flushes outgoing packets to the socket. Lifetime termination joins that
 * thread and then marks the connection closed.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.coroutines.describeStateChange
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.quic.QuicheCommon.assertQuicheError
import com.intellij.platform.split.connection.network.quic.QuicheCommon.isQuicheErrDone
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toBoolean
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toByte
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toNativeSize
import com.intellij.platform.split.connection.property.ErrorState
import com.intellij.platform.split.connection.property.ClosedState
import com.intellij.platform.split.connection.property.ConnectedState
import com.intellij.platform.split.connection.property.ConnectingState
import com.intellij.platform.split.connection.property.SynchronizedProperty
import com.jetbrains.quiche.stubs.quiche_recv_info
import com.jetbrains.quiche.stubs.quiche_send_info
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.string.printToString
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.Pair
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * Connects to [peer] over QUIC and runs [quicThread], which polls the queues, receives and sends quiche packets
 * and updates [myConnectionState].
 */
internal class QuicClientStreamTransport(private val lifetime: Lifetime,
                                         private val localSocket: IDatagramSocketWrapper,
                                         private val peer: InetSocketAddress,
                                         private val hostName: String,
                                         private val idleTimeout: Duration): QuicStreamTransport() {
  /**
   * Prefix used on every trace and info line: a decoded string followed by the peer address.
   */
  override val name = "${decryptString(-1143110006, -1143091893, 120444910983484L.toInt())}$peer"

  // Connection state; the quic thread works while it is running
  private val myConnectionState = SynchronizedProperty()

  override val connected: SynchronizedProperty
    get() = myConnectionState

  /**
   * Filled by the socket callback and drained only by the quic thread; each entry pairs the sender
   * address with one datagram payload.
   */
  private val socketReceivedDatagrams: LinkedBlockingQueue<Pair<InetSocketAddress, ByteArray>> = LinkedBlockingQueue()
  /**
   * Each element is one quiche_conn_stream_recv result, copied to its exact length, so element
   * boundaries follow reads, not messages.
   */
  override val receivedQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()
  /**
   * Chunks are written to stream 4 in queue order; a chunk quiche cannot take in full is put back
   * at the head so order is kept.
   */
  override val toSendQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()

  /**
   * Wakes up the quic thread: `true` is added when data is queued for sending or a datagram arrives.
   */
  override val wakeupQueue: BlockingDeque<Boolean> = LinkedBlockingDeque()

  /**
   * Property initializers run in declaration order, so this runs before the init blocks; a null
   * local address throws NullPointerException during construction.
   */
  private val localSockAddress = localSocket.localAddress!!.getQuicheSockAddr()
  private val peerSockAddr = peer.getQuicheSockAddr()

  /**
   * The handlers registered here only queue and signal, so datagrams that arrive before the
   * connection exists wait in socketReceivedDatagrams until the thread starts.
   */
  init {
    // Log connection state changes
    myConnectionState.adviseWithPrev(lifetime) { old, new ->
      logger.info(describeStateChange(old.asNullable, new))
    }

    // Queue datagrams from the peer for the quic thread
    localSocket.adviseOnSpecificAddressPackets(lifetime, peer) { data ->
      val stringKey = 113854057262693L.toInt()
      // The trace check keeps the string building off the receive path unless tracing is on; the
      // same pattern is used for every trace below.
      logger.let {
        if (it.isTraceEnabled) it.trace("${name}${decryptString(1230795232, 1230787273, stringKey)}${peer.printToString()}${decryptString(1230795233, 1230788478, stringKey)}${data.size}")
      }
      // Only datagrams from peer reach this queue, which is why the thread later builds recv info
      // with peerSockAddr instead of the logged address.
      socketReceivedDatagrams.add(peer to data)
      wakeupQueue.add(true)
    }

    // Datagrams from other addresses are only traced
    localSocket.adviseOnRemainingPackets(lifetime) { address, data ->
      val stringKey = 18917682603976L.toInt()
      logger.let {
        if(it.isTraceEnabled) it.trace("${name}${decryptString(1648336320 + 6785, 1648336320 + 2136, stringKey)}${address.printToString()}${decryptString(1648336320 + 6796, 1648336320 + 275, stringKey)}${data.size}")
      }
    }

    // Pre-signals the thread so its first poll returns at once and the client's first packets are
    // sent without waiting for quiche's timer.
    wakeupQueue.add(true)
  }

  // Get the connection pointer by calling quiche_connect()
  private val connection = quicConnection()

  /**
   * Must stay below the connection property: the thread reads connection, and initializers run top
   * to bottom, so starting it earlier would see an unassigned field.
   */
  init {
    val stringKey = 120444910983484L.toInt()
    logger.let {
      if (it.isTraceEnabled) it.trace(name + decryptString(-1143110007, -1143108167, stringKey))
    }

    // A daemon thread does not keep the JVM alive if the lifetime is never terminated.
    val quicThread = thread(isDaemon = true, name = "${decryptString(-1143110008, -1143078944, stringKey)}$peer", priority = Thread.MAX_PRIORITY) {
      quicThread()
    }
    // Stop the quic thread when the lifetime terminates
    lifetime.onTermination {
      // The ClosedState set below comes only after gracefullyJoinThread returns, that is, after
      // the thread's finally block has run quiche_conn_free.
      val terminationKey = 30243141956731L.toInt()
      logger.let {
        if (it.isTraceEnabled) it.trace(name + decryptString(2017750003, -2017724568, terminationKey))
      }
      ThreadUtil.gracefullyJoinThread(quicThread)
      myConnectionState.setState(ClosedState)
    }
  }

  /**
   * Creates the native client connection from a fresh source connection ID, a config built from
   * idleTimeout and two ALPN entries, and both socket addresses; hostName is passed as the server
   * name.
   */
  private fun quicConnection(): PointerByReference {
    val stringKey = 139328490097271L.toInt()
    // 16 random bytes serve as the source connection ID; its length is passed to quiche as a
    // NativeSize.
    val scid: ByteArray = Random.nextBytes(16)

    val config = QuicheConfig()
    config.setCommonSensibleOptions(idleTimeout)
    // Two ALPN protocol names, offered to the server in this order.
    val alpn = arrayOf(decryptString(248976844, -248997629, stringKey), decryptString(248976845, -249033000 + 30411, stringKey))
    config.setSupportedProtocols(alpn)
    return Quiche.library.quiche_connect(hostName, scid, NativeSize(scid.size.toLong()),
                                         localSockAddress.quicheSockAddr, localSockAddress.nativeSize,
                                         peerSockAddr.quicheSockAddr, peerSockAddr.nativeSize,
                                         config.pointer)
  }

  // Runs while the connection state is running:
  // * receives incoming datagrams from the socket and hands them to quiche
  // * reads received stream data into the received queue
  // * sends queued messages once the connection is established or in early data
  // * writes outgoing QUIC packets to the socket
  private fun quicThread() {
    val stringKey = 42209591978008L.toInt()
    // 512 bytes of native memory backing the quiche_send_info that quiche fills on each send;
    // zeroed in the finally block.
    val stat = Memory(512L)
    // Distinguishes a regular end of the loop from an interruption or failure for the final log message
    var stoppedNormally = false

    try {
      // Shared by stream reads and outgoing packets; stream data is copied out before the send
      // loop overwrites it, so the two uses never overlap.
      val readBuf = ByteBuffer.allocate(65536)
      // One-byte out parameter that quiche_conn_stream_recv sets when the stream's final data has
      // been read.
      val isFin = ByteBuffer.allocate(1)
      logger.info(name + decryptString(1346613180 + 2020, -1346613180 - 12973, stringKey))

      // The outer loop also resumes from continue@outer at the end of each send phase, so every
      // pass rechecks this condition.
      outer@ while (SynchronizedProperty.isRunning(myConnectionState)) {
        logger.let {
          if (it.isTraceEnabled) it.trace("${name}${decryptString(1346613180 + 2027, -1346613180 - -3214, stringKey)}${Quiche.library.quiche_conn_timeout_as_millis(connection)}${decryptString(1346613180 + 2026, -1346613180 - 17012, stringKey)}")
        }

        // A negative value falls back to 1_000_000_000 ns, so the thread wakes at least once a
        // second.
        val timeout = Quiche.library.quiche_conn_timeout_as_nanos(connection).let { if (it < 0) 1_000_000_000L else it }
        // The polled value is discarded; only the wakeup matters. Several queued trues each cut
        // one later wait short.
        wakeupQueue.poll(timeout, TimeUnit.NANOSECONDS)

        // Checked right after waking, because lifetime termination or a state change may have
        // happened while the thread was blocked.
        if (lifetime.isNotAlive || !SynchronizedProperty.isRunning(myConnectionState)) {
          logger.info("${name}${decryptString(1346613180 + 2025, 1346613180 + 10717, stringKey)}${myConnectionState.value}${decryptString(1346613180 + 2024, 1346613180 + 7325, stringKey)}${lifetime.isAlive}")
          break
        }

        // Feed all received datagrams to quiche
        while (true) {
          // Drains everything queued since the last pass before timers and state are evaluated, so
          // one wakeup handles a burst of datagrams.
          val (adr, data) = socketReceivedDatagrams.poll() ?: break

          logger.let {
            if (it.isTraceEnabled) it.trace(
              "$name" + "${decryptString(1346613180 + 2047, 1346613180 + 13230, stringKey)}${adr.printToString()}${decryptString(1346613180 + 2046, 1346613180 + 19373, stringKey)}${data.size.toNativeSize()}")
          }

          val recvInfo = quiche_recv_info(peerSockAddr.quicheSockAddr, peerSockAddr.size(),
                                          localSockAddress.quicheSockAddr, localSockAddress.size())
          // The result is a byte count or a negative quiche error; assertQuicheError checks it,
          // and a Throwable from there ends the loop through the ErrorState handler below.
          val recv = Quiche.library.quiche_conn_recv(connection, ByteBuffer.wrap(data), data.size.toNativeSize(), recvInfo).toLong()
          decryptString(1346613180 + 2045, 1346613180 - 7005, stringKey).assertQuicheError(recv)
        }

        // Called every pass, not only after the wait timed out.
        Quiche.library.quiche_conn_on_timeout(connection)

        // Mark the connection as connected once the handshake is established
        if (myConnectionState.value == ConnectingState) {
          val established = Quiche.library.quiche_conn_is_established(connection).toBoolean()
          logger.let {
            if (it.isTraceEnabled) it.trace("${name}${decryptString(1346613180 + 2044, -1346613180 - -3175, stringKey)}${established}")
          }
          if (established) {
            myConnectionState.set(ConnectedState)
          }
        }

        // Stop when quiche has closed the connection
        if (Quiche.library.quiche_conn_is_closed(connection).toBoolean()) {
          // Connected becomes Closed. Connecting becomes ErrorState with a QuicTimeoutException
          // because the handshake never finished. Any other state does not break here and is left
          // to the loop condition.
          val state = myConnectionState.value
            if (state == ConnectedState) {
              myConnectionState.set(ClosedState)
              break
            }
          else if (state == ConnectingState) {
            myConnectionState.set(ErrorState(QuicTimeoutException(decryptString(1346613180 + 2051, -1346613180 - 12168, stringKey))))
            break
          }
        }

        if (SynchronizedProperty.isConnected(myConnectionState)) {
          // The iterator lists streams with readable data at this moment; it is freed in the
          // finally even when a fin break or an exception leaves the loop.
          val iter = Quiche.library.quiche_conn_readable(connection)
          try {
            while (true) {
              val streamId = LongByReference()
              if (!Quiche.library.quiche_stream_iter_next(iter, streamId).toBoolean()) break
              // Reads at most readBuf.capacity(), 65536 bytes, per call; anything beyond that
              // stays in quiche for a later pass.
              val read = Quiche.library.quiche_conn_stream_recv(connection, streamId.value, readBuf, readBuf.capacity().toNativeSize(), isFin).toLong()
              decryptString(1346613180 + 2050, 1346613180 + 2041, stringKey).assertQuicheError(read)

              logger.let {
                if (it.isTraceEnabled) it.trace("${name}${decryptString(1346613180 + 2049, -1346613180 - 3755, stringKey)}${streamId.value}${" "}${read}${decryptString(1346613180 + 2048, 1346613180 - 11483, stringKey)}")
              }

              // Copies only the first read bytes, for example 1200 of the 65536, because readBuf
              // is reused for the next stream and for outgoing packets.
              receivedQueue.add(readBuf.array().copyOf(read.toInt()))

              if (isFin[0].toBoolean()) {
                logger.info("$name" + decryptString(1346613180 + 2039, -1346613180 - 15350, stringKey))
                // Fin received: close the connection
                val closeResult = Quiche.library.quiche_conn_close(connection, true.toByte(), 0, Pointer.NULL, 0.toNativeSize())
                // A failed close is only logged; the state still becomes Closed.
                if (closeResult < 0) {
                  logger.warn(decryptString(1346613180 + 2038, -1346613180 - 16035, stringKey) + QuicheCommon.getQuicheErrorName(closeResult))
                }
                myConnectionState.set(ClosedState)
                // Leaves only the stream loop: the close frame produced above is flushed by the
                // send loop in this same pass, and the outer condition then sees the new state.
                break
              }
            }
          }
          finally { Quiche.library.quiche_stream_iter_free(iter) }
        }

        // Queried again rather than reusing the handshake result above, because the received
        // datagrams and the fin handling may have changed it.
        val established = Quiche.library.quiche_conn_is_established(connection).toBoolean()
        val inEarlyData = Quiche.library.quiche_conn_is_in_early_data(connection).toBoolean()
        logger.let {
          if (it.isTraceEnabled) it.trace("${name}${decryptString(1346613180 + 2037, 1346613180 + 4641, stringKey)}${established}${decryptString(1346613180 + 2036, 1346613180 + 19671, stringKey)}${inEarlyData}")
        }

        // Early data lets queued chunks go out before the handshake completes.
        if (established || inEarlyData) {
          while (true) {
            val chunk = toSendQueue.poll() ?: break
            // Everything goes to stream 4 with fin false, so this side never finishes the stream.
            val sent = Quiche.library.quiche_conn_stream_send(connection, 4, chunk, chunk.size.toNativeSize(), false.toByte()).toLong()
            // quiche has no room on the stream; the chunk goes back to the head and sending stops
            // until a later wakeup.
            if (sent.isQuicheErrDone()) {
              logger.let {
                if (it.isTraceEnabled) it.trace("${decryptString(1346613180 + 2043, -1346613180 - 19570, stringKey)}${chunk.size}")
              }
              addToSendQueue(chunk)
              break
            }
            decryptString(1346613180 + 2042, -1346613180 - 3878, stringKey).assertQuicheError(sent)
            // quiche reporting more bytes than were offered is treated as a failure, which ends
            // the thread through the Throwable handler.
            if (sent > chunk.size) {
              throw IOException("${decryptString(1346613180 + 2041, -1346613180 - 17997, stringKey)}${sent}${decryptString(1346613180 + 2040, 1346613180 + 8920, stringKey)}${chunk.size}")
            }
            if (sent < chunk.size) {
              logger.let {
                if (it.isTraceEnabled) it.trace("${name}${decryptString(1346613180 + 1999, 1346613180 + 4765, stringKey)}${sent}${decryptString(1346613180 + 1998, -1346613180 - 1570, stringKey)}${chunk.size}")
              }
              // A 1000-byte chunk with 600 sent puts its last 400 bytes back at the head, so the
              // next poll retries exactly those bytes before later chunks.
              addToSendQueue(chunk.copyOfRange(sent.toInt(), chunk.size))
              // Zero progress means quiche accepts nothing more now; looping again would poll the
              // same remainder forever.
              if (sent == 0L) {
                break
              }
            }
          }
        }

        // Generate outgoing QUIC packets using quiche_conn_send() and write the packet out to socket.
        while (true) {
          // Resets the position so quiche writes each packet from the start of the buffer.
          readBuf.rewind()
          logger.let {
            if (it.isTraceEnabled) it.trace("${name}${decryptString(1346613180 + 1997, -1346613180 - -5388, stringKey)}${readBuf.capacity()}${decryptString(1346613180 + 1996, 1346613180 - 9828, stringKey)}${readBuf.printToString()}")
          }
          val sendInfo = quiche_send_info(stat)
          val sent = Quiche.library.quiche_conn_send(connection, readBuf, readBuf.capacity().toNativeSize(), sendInfo).toLong()
          logger.let {
            if (it.isTraceEnabled) it.trace("${name}${decryptString(1346613180 + 2003, -1346613180 - 13292, stringKey)}${sent}${decryptString(1346613180 + 2002, -1346613180 - 13662, stringKey)}")
          }
          // Done means no more packets are pending, which ends the pass and returns to the wait.
          if (sent.isQuicheErrDone()) {
            continue@outer
          }
          decryptString(1346613180 + 2001, -1346613180 - -839, stringKey).assertQuicheError(sent)
          logger.let {
            if (it.isTraceEnabled) it.trace("${name}${decryptString(1346613180 + 2000, -1346613180 - -12199, stringKey)}${sent}${decryptString(1346613180 + 1991, 1346613180 - 1023, stringKey)}")
          }
          try {
            logger.let {
              if (it.isTraceEnabled) it.trace("${name}${decryptString(1346613180 + 1990, -1346613180 - 15982, stringKey)}${sent}${decryptString(1346613180 + 1989, -1346613180 - 19967, stringKey)}${localSocket.localAddress.printToString()}${decryptString(1346613180 + 1988, 1346613180 + 18393, stringKey)}${peer.printToString()}")
            }
            // Only the first sent bytes are a packet; they are copied because readBuf is
            // overwritten by the next iteration.
            localSocket.send(readBuf.array().copyOf(sent.toInt()), peer)
          }
          catch (e: IOException) {
            // A socket failure drops this packet and the loop moves on to the next one.
            logger.warn("$name" + "${decryptString(1346613180 + 1993, 1346613180 + 13829, stringKey)}${e.message}", e)
          }
        }
      }
      // Reached only when the outer loop ends by its condition or a break, not by an exception.
      stoppedNormally = true
    }
    catch (e: InterruptedException) {
      // Leaves the state unchanged; when termination interrupted the thread, the lifetime handler
      // sets ClosedState after the join.
      logger.info("$name" + decryptString(1346613180 + 2015, -1346613180 - 2796, stringKey))
    }
    catch (t: Throwable) {
      logger.warn("$name" + "${decryptString(1346613180 + 2013, -1346613180 - -2402, stringKey)}${t.message}", t)
      // Any other failure, including a failed quiche call, is published as ErrorState carrying the
      // cause.
      myConnectionState.set(ErrorState(t))
    }
    finally {
      // The connection is freed on every exit path; nothing may use the pointer afterwards, which
      // is why only this thread touches it.
      Quiche.library.quiche_conn_free(connection)
      stat.clear()
      logger.info("$name" + if (stoppedNormally) decryptString(1346613180 + 1992, 1346613180 + 19279, stringKey)
                            else decryptString(1346613180 + 2014, -1346613180 - -4405, stringKey))
    }
  }

  /**
   * Puts a chunk back at the head of toSendQueue and signals wakeupQueue, so the next wait returns
   * at once.
   */
  private fun addToSendQueue(arr: ByteArray) {
    toSendQueue.addFirst(arr)
    wakeupQueue.add(true)
  }

  // Strings of this class are stored encoded and decoded on first use.
  private companion object {
    /**
     * Encoded entries filled once by the companion init; decryptString decodes them by index.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache of decoded strings, same size as encryptedStrings; an entry stays null until its first
     * lookup.
     */
    private val decryptedStrings: Array<String?>

    init {
      // Room for 60 strings, the combined count of both packed blocks.
      val strings = arrayOfNulls<String>(60)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      var chunkLength = 8
      var position = -1
      // Starting value combined with each position's mask; the second block switches to 101.
      var xorKey = 23
      var secondPart = false
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // The mask repeats with period 7 over a chunk's characters, so positions 0 and 7 use the
          // same mask.
          val mask = when (index % 7) {
            0 -> 26
            1 -> 108
            2 -> 77
            3 -> 14
            4 -> 44
            5 -> 104
            else -> 111
          }
          // Each character is XORed with xorKey combined with its position's mask, yielding the
          // encoded form stored in strings.
          chars[index] = (chars[index].code xor (xorKey xor mask)).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        // Inside a block, the character after each chunk gives the next chunk's length.
        if (position < packedLength) {
          chunkLength = packed[position].code
          continue
        }
        // The second block ends the loop; after the first block, the variables are reset to read
        // the second.
        if (secondPart) {
          break
        }
        // Continue with the second packed block
        packed = ""
        packedLength = packed.length
        chunkLength = 33
        position = -1
        xorKey = 101
        secondPart = true
      }
      // Both arrays are assigned only after every chunk has been stored.
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(60)
    }

    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // Combines id and key into an index; only the low 16 bits are kept, and the result must fall
      // within the 60 stored entries.
      val index = (id xor key xor 0xffffdfb3.toInt()) and 0xffff
      // Decoding runs once per index; later calls return the cached string.
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the first encoded character picks the offset; values 255 and up fall to
        // the else branch.
        val offset = when (chars[0].code and 0xff) {
          0 -> 53
          1 -> 175
          2 -> 95
          3 -> 161
          4 -> 132
          5 -> 152
          6 -> 26
          7 -> 206
          8 -> 222
          9 -> 2
          10 -> 127
          11 -> 50
          12 -> 61
          13 -> 52
          14 -> 18
          15 -> 255
          16 -> 71
          17 -> 84
          18 -> 225
          19 -> 179
          20 -> 90
          21 -> 144
          22 -> 111
          23 -> 182
          24 -> 125
          25 -> 70
          26 -> 85
          27 -> 216
          28 -> 94
          29 -> 100
          30 -> 227
          31 -> 41
          32 -> 17
          33 -> 205
          34 -> 91
          35 -> 74
          36 -> 204
          37 -> 191
          38 -> 67
          39 -> 99
          40 -> 145
          41 -> 47
          42 -> 107
          43 -> 163
          44 -> 193
          45 -> 188
          46 -> 20
          47 -> 113
          48 -> 181
          49 -> 108
          50 -> 15
          51 -> 32
          52 -> 195
          53 -> 212
          54 -> 86
          55 -> 202
          56 -> 28
          57 -> 79
          58 -> 21
          59 -> 114
          60 -> 220
          61 -> 42
          62 -> 62
          63 -> 124
          64 -> 11
          65 -> 59
          66 -> 126
          67 -> 154
          68 -> 117
          69 -> 228
          70 -> 244
          71 -> 87
          72 -> 251
          73 -> 23
          74 -> 128
          75 -> 136
          76 -> 44
          77 -> 242
          78 -> 48
          79 -> 115
          80 -> 29
          81 -> 134
          82 -> 157
          83 -> 130
          84 -> 129
          85 -> 252
          86 -> 162
          87 -> 189
          88 -> 229
          89 -> 31
          90 -> 183
          91 -> 236
          92 -> 156
          93 -> 54
          94 -> 36
          95 -> 238
          96 -> 190
          97 -> 194
          98 -> 143
          99 -> 177
          100 -> 210
          101 -> 37
          102 -> 109
          103 -> 226
          104 -> 237
          105 -> 13
          106 -> 172
          107 -> 39
          108 -> 46
          109 -> 196
          110 -> 197
          111 -> 35
          112 -> 140
          113 -> 63
          114 -> 68
          115 -> 249
          116 -> 221
          117 -> 142
          118 -> 110
          119 -> 10
          120 -> 33
          121 -> 232
          122 -> 174
          123 -> 102
          124 -> 93
          125 -> 58
          126 -> 164
          127 -> 89
          128 -> 153
          129 -> 118
          130 -> 214
          131 -> 150
          132 -> 38
          133 -> 40
          134 -> 176
          135 -> 217
          136 -> 51
          137 -> 3
          138 -> 30
          139 -> 92
          140 -> 155
          141 -> 185
          142 -> 247
          143 -> 101
          144 -> 14
          145 -> 207
          146 -> 76
          147 -> 121
          148 -> 81
          149 -> 170
          150 -> 171
          151 -> 235
          152 -> 64
          153 -> 167
          154 -> 213
          155 -> 141
          156 -> 43
          157 -> 116
          158 -> 209
          159 -> 253
          160 -> 243
          161 -> 199
          162 -> 240
          163 -> 248
          164 -> 203
          165 -> 80
          166 -> 180
          167 -> 166
          168 -> 218
          169 -> 5
          170 -> 168
          171 -> 208
          172 -> 138
          173 -> 0
          174 -> 178
          175 -> 103
          176 -> 211
          177 -> 122
          178 -> 72
          179 -> 137
          180 -> 223
          181 -> 147
          182 -> 83
          183 -> 146
          184 -> 104
          185 -> 66
          186 -> 112
          187 -> 234
          188 -> 123
          189 -> 201
          190 -> 148
          191 -> 230
          192 -> 97
          193 -> 65
          194 -> 169
          195 -> 184
          196 -> 187
          197 -> 200
          198 -> 224
          199 -> 24
          200 -> 78
          201 -> 1
          202 -> 7
          203 -> 139
          204 -> 245
          205 -> 151
          206 -> 159
          207 -> 165
          208 -> 77
          209 -> 27
          210 -> 192
          211 -> 219
          212 -> 57
          213 -> 105
          214 -> 16
          215 -> 49
          216 -> 4
          217 -> 34
          218 -> 22
          219 -> 88
          220 -> 45
          221 -> 160
          222 -> 186
          223 -> 250
          224 -> 198
          225 -> 25
          226 -> 55
          227 -> 82
          228 -> 133
          229 -> 215
          230 -> 173
          231 -> 19
          232 -> 119
          233 -> 246
          234 -> 233
          235 -> 6
          236 -> 9
          237 -> 98
          238 -> 73
          239 -> 12
          240 -> 75
          241 -> 135
          242 -> 131
          243 -> 56
          244 -> 149
          245 -> 158
          246 -> 241
          247 -> 231
          248 -> 239
          249 -> 69
          250 -> 8
          251 -> 96
          252 -> 254
          253 -> 60
          254 -> 106
          else -> 120
        }
        // Both starting keys come from the seed XOR key: the low byte for even positions, the
        // second byte for odd ones.
        val mixedSeed = seed xor key
        // Wraps into 0..255; a low byte of 16 with offset 53 gives 16 - 53 = -37, plus 256, which
        // is 219.
        var evenKey = (mixedSeed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        // ushr 8 moves bits 8 to 15 into the low byte; the same wraparound applies.
        var oddKey = ((mixedSeed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate rolling keys, each updated from the character it
        // just decoded, so every character depends on all earlier ones of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rotates the key right by three within eight bits before mixing in the decoded
            // character: 1 becomes 32, and 8 becomes 1.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so repeated lookups return the same String instance.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
