/*
 * Turns the blocking writes of a wrapped channel into queued, non-blocking writes. Callers' bytes
 * go from write into an unbounded queue, and a single daemon thread started in the constructor
 * drains that queue into the channel with gathering writes after a short delay. Reads, isOpen and
 * close go straight to the wrapped channel. The queue and the error reference are the only state
 * the caller and the flush thread share. Lifetime termination interrupts the thread on a pool
 * thread, so anything still queued at that point may never be written.
 */
package com.intellij.platform.split.connection.buffered

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.platform.split.connection.coroutines.Named
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.platform.util.copyRemaining
import com.jetbrains.rd.util.RdDefaultErrorLoggerHolder
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.nio.channels.GatheringByteChannel
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.text.contains
import kotlin.time.Duration
import kotlin.time.DurationUnit
import tlschannel.NeedsWriteException

/**
 * A byte channel that buffers all outgoing data for asynchronous writing.
 *
 * This wrapper allows non-blocking writes: data is placed in an internal queue and written
 * in a dedicated background thread. Data written just before channel closure may be lost.
 */
internal class BufferedByteChannel<T>(
  private val lifetime: Lifetime,
  private val label: String,
  private val channel: T,
  private val flushDelay: Duration,
) : Named, ByteChannel where T : ByteChannel, T : GatheringByteChannel {

  /**
   * Prefix used by every log message of this instance: a fixed text from decryptString followed by
   * the label.
   */
  override val name: String = decryptString(2084144070 + 11268, -2084144070 - 6872, 36316032643908L.toInt()) + label

  /**
   * Unbounded, so put in write only waits for the lock and never for free space; write is the
   * producer and the flush thread the only consumer.
   */
  private val queue: BlockingQueue<ByteBuffer> = LinkedBlockingQueue()

  /**
   * Holds the first failure that recordError keeps; once it is set, write rethrows it and the
   * flush loop stops.
   */
  private val error: AtomicReference<Throwable?> = AtomicReference()

  init {
    // Daemon so the thread cannot keep the JVM alive; it runs until it is interrupted or an error
    // is recorded.
    val flushThread = thread(isDaemon = true,
                             name = decryptString(2084144070 + 11271, 2084144070 + 15344, 36316032643908L.toInt()) + label,
                             priority = Thread.MAX_PRIORITY) {
      runFlushLoop()
    }

    // Stopping can take about a second of joins, so it is handed off instead of blocking lifetime
    // termination.
    lifetime.onTerminationIfAlive {
      stopFlushThreadAsync(flushThread)
    }
  }

  /**
   * Reflects only the wrapped channel, not the lifetime or a recorded error.
   */
  override fun isOpen(): Boolean {
    return channel.isOpen
  }

  /**
   * Closes the wrapped channel right away.
   *
   * Data that is still queued and has not yet been written to the original channel may be discarded.
   */
  override fun close() {
    logger.trace { name + decryptString(-690083550 + 37246, 690083550 - 50307, 31086283236907L.toInt()) }
    // Leaves the queue and the flush thread alone; the next flush then fails with
    // ClosedChannelException, which handleWriteFailure logs without recording it.
    channel.close()
  }

  override fun read(dst: ByteBuffer): Int {
    return channel.read(dst)
  }

  override fun write(src: ByteBuffer): Int {
    val key = 81762633299043L.toInt()
    // A closed channel or dead lifetime is reported before any recorded error.
    if (!this.isOpen || lifetime.isNotAlive) {
      logger.trace {
        name + decryptString(-659151030 + 33181, -659151030 + 42796, key) + this.isOpen +
        decryptString(-659151030 + 33178, 659151030 - 32465, key) + lifetime.isAlive
      }
      throw ClosedChannelException()
    }

    error.get()?.let {
      logger.trace { name + decryptString(-659151030 + 33179, 659151030 - 51761, key) }
      // The same Throwable instance is rethrown on every later call.
      throw it
    }

    val bytesToWrite = src.remaining()

    // Empty input returns 0 and enqueues nothing.
    if (bytesToWrite <= 0) {
      return 0
    }
    queue.put(ByteBuffer.wrap(src.copyRemaining()))

    logger.trace {
      name + decryptString(-659151030 + 33176, -659151030 + 31195, key) + bytesToWrite +
      decryptString(-659151030 + 33177, -659151030 + 29378, key)
    }

    // Reports the whole remaining count as written even though the channel write happens later;
    // with 100 bytes remaining the call returns 100 at once.
    return bytesToWrite
  }

  /**
   * Waits until all data is written.
   */
  private fun writeQueued(firstElement: ByteBuffer?) {
    // Every decryptString call in this method passes this same key.
    val key = 23350843677981L.toInt()
    val queuedBuffers = ArrayList<ByteBuffer>()
    // The buffer the loop already polled goes first so the bytes keep their arrival order ahead of
    // the drained ones.
    firstElement?.let { queuedBuffers.add(it) }

    // Takes only what is queued at this moment; buffers put later wait for the next pass.
    queue.drainTo(queuedBuffers)
    if (queuedBuffers.isEmpty()) {
      return
    }

    try {
      val buffers = queuedBuffers.toTypedArray()

      logger.trace {
        name + decryptString(-893504190 - 13220, 893504190 - 14594, key) + queuedBuffers.sumOf { it.remaining() } +
        decryptString(-893504190 - 13219, 893504190 - 6514, key)
      }

      // A gathering write may be partial, so the same array is written again until no buffer has
      // bytes left; with buffers of 10, 20 and 5 bytes and a first write of 15, the first is
      // emptied, the second keeps 15 and the second call starts there.
      while (queuedBuffers.any { it.hasRemaining() }) {
        channel.write(buffers)
      }
    }
    catch (e: ClosedByInterruptException) {
      // Closing and interruption failures are logged and close the channel but are not recorded,
      // so the loop keeps running and later calls to write throw ClosedChannelException.
      handleWriteFailure(e, queuedBuffers)
    }
    catch (e: InterruptedException) {
      handleWriteFailure(e, queuedBuffers)
    }
    catch (e: ClosedChannelException) {
      handleWriteFailure(e, queuedBuffers)
    }
    catch (e: NeedsWriteException) {
      handleWriteFailure(e, queuedBuffers)
    }
    catch (t: Throwable) {
      // Any other failure is recorded first, so write rethrows it and the flush loop ends, unless
      // recordError lets its message pass.
      recordError(t)
      handleWriteFailure(t, queuedBuffers)
    }
  }

  private fun stopFlushThreadAsync(flushThread: Thread) {
    logger.trace { name + decryptString(496755300 - 39225, 496755300 - 41062, 40729671587254L.toInt()) }
    AppExecutorUtil.getAppExecutorService().execute {
      stopFlushThread(flushThread)
    }
  }

  /**
   * Bytes still left in the buffers are dropped; only a warning notes that they existed.
   */
  private fun handleWriteFailure(t: Throwable, buffers: List<ByteBuffer>) {
    val key = 32719309986137L.toInt()
    logger.warn(name + decryptString(249164070 - 43873, 249164070 - 45183, key), t)

    val hasRemaining = buffers.any { it.hasRemaining() }
    if (hasRemaining) {
      logger.warn(name + decryptString(249164070 - 43872, -249164070 + 35970, key))
    }

    if (this.isOpen) {
      logger.info(name + decryptString(249164070 - 43871, -249164070 + 47912, key))
      this.close()
    }
  }

  private fun recordError(t: Throwable) {
    val key = 36295253739800L.toInt()
    // A case-insensitive message match only logs a warning and leaves the error reference empty,
    // so such failures do not stop the channel.
    if (t.message?.contains(decryptString(-1514907060 + 31541, -1514907060 + 28673, key), ignoreCase = true) == true) {
      logger.warn(name + decryptString(-1514907060 + 31540, 1514907060 - 12042, key) + this.isOpen)
    }
    else {
      logger.warn(name + decryptString(-1514907060 + 31543, 1514907060 - 29013, key), t)
      error.set(t)
    }
  }

  /**
   * Each pass waits up to one second for a buffer, then sleeps flushDelay even when nothing
   * arrived so that more writes can join one gathering write, then drains until the queue is empty
   * or an error is recorded. With a flushDelay of 20 ms, all writes made within 20 ms after the
   * first buffer go out together.
   */
  private fun runFlushLoop() {
    val key = 62972114254276L.toInt()
    logger.debug(decryptString(-696243840 - 1058, 696243840 - 13095, key) + label +
                 decryptString(-696243840 - 1071, 696243840 - 18039, key))
    try {
      var nextBuffer: ByteBuffer? = null
      // Ends only on a recorded error or interruption; an empty queue just loops again.
      while (error.get() == null && !Thread.currentThread().isInterrupted) {
        logger.trace { name + decryptString(-696243840 - 1072, 696243840 + 588, key) }
        nextBuffer = queue.poll(1000, TimeUnit.MILLISECONDS)

        logger.trace { name + decryptString(-696243840 - 1069, -696243840 - 4545, key) + queue.size }

        // Throws InterruptedException once stopFlushThread interrupts the thread, leaving the loop
        // through the catch below.
        Thread.sleep(flushDelay.toLong(DurationUnit.MILLISECONDS))
        writeQueued(nextBuffer)
        while (true) {
          if (queue.isEmpty() || error.get() != null) break
          writeQueued(null)
        }
      }
    }
    catch (e: InterruptedException) {
      // The normal exit path when the lifetime ends.
      logger.debug { name + decryptString(-696243840 - 1070, 696243840 - 14830, key) }
    }
    catch (t: Throwable) {
      logger.error(name + decryptString(-696243840 - 1067, 696243840 - 7804, key) + t.message, t)
    }
    logger.debug { name + decryptString(-696243840 - 1068, 696243840 - 11758, key) }
  }

  private fun stopFlushThread(thread: Thread) {
    val key = 121981758236891L.toInt()
    @Suppress("RedundantExplicitType")
    val errorLogger: com.jetbrains.rd.util.Logger = RdDefaultErrorLoggerHolder.defaultErrorLogger
    try {
      // The thread normally ends only on a recorded error, so this first join mostly waits out the
      // full 500 ms before the interrupt.
      thread.join(500)
      thread.interrupt()
      thread.join(500)

      // Still alive after two 500 ms joins and an interrupt, for example while blocked inside a
      // channel write.
      if (thread.isAlive) {
        logger.warn(name + decryptString(392030370 + 35750, 392030370 + 26619, key))
      }
    }
    catch (t: Throwable) {
      val clazz = t.javaClass.name
      val message = t.message
      // Reported through the rd default error logger with the exception class name and message.
      errorLogger.error(decryptString(392030370 + 35751, 392030370 + 19726, key) + "$clazz $message", t)
    }
  }

  private companion object {
    private val CHUNK_XOR_KEYS = intArrayOf(75, 80, 92, 106, 50, 13, 68)

    private val SUBSTITUTION_TABLE = intArrayOf(
      40, 239, 255, 91, 117, 56, 245, 41, 11, 46, 74, 80, 241, 110, 170, 18,
      169, 60, 190, 104, 9, 28, 155, 210, 72, 6, 214, 252, 27, 29, 54, 30,
      171, 215, 100, 137, 45, 67, 143, 16, 177, 21, 149, 144, 243, 148, 12, 119,
      83, 242, 213, 184, 180, 38, 90, 238, 146, 226, 76, 31, 15, 24, 234, 250,
      47, 192, 152, 95, 136, 183, 224, 120, 188, 14, 37, 17, 179, 139, 34, 212,
      187, 49, 111, 113, 176, 181, 249, 221, 124, 219, 168, 62, 164, 89, 84, 48,
      8, 73, 222, 246, 13, 240, 63, 51, 59, 253, 19, 65, 195, 185, 85, 99,
      39, 160, 235, 52, 150, 70, 106, 20, 126, 156, 66, 35, 248, 64, 178, 151,
      129, 77, 165, 217, 53, 162, 0, 229, 33, 237, 154, 157, 88, 81, 3, 208,
      205, 109, 93, 132, 86, 32, 211, 247, 203, 220, 58, 114, 223, 122, 194, 142,
      125, 201, 231, 102, 167, 191, 43, 97, 78, 198, 159, 204, 174, 172, 96, 227,
      197, 193, 140, 207, 25, 202, 101, 138, 199, 22, 23, 135, 236, 10, 233, 196,
      26, 186, 116, 173, 225, 251, 2, 209, 254, 175, 145, 115, 134, 105, 182, 123,
      98, 69, 92, 42, 206, 5, 36, 131, 153, 216, 163, 94, 228, 218, 147, 130,
      230, 75, 232, 1, 4, 189, 82, 50, 44, 61, 103, 108, 200, 121, 87, 158,
      112, 68, 118, 127, 71, 166, 7, 107, 141, 57, 244, 128, 55, 133, 79, 161,
    )

    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    init {
      // Splits the packed data into length-prefixed chunks and unmasks each chunk
      val strings = arrayOfNulls<String>(32)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 8
      var offset = -1
      var xorKey = 16
      var lastPart = false
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var index = 0
        do {
          chars[index] = (chars[index].code xor (xorKey xor CHUNK_XOR_KEYS[index % 7])).toChar()
          index++
        }
        while (index < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < dataLength) {
          chunkLength = data[offset].code
          continue
        }
        if (lastPart) break
        data = ""
        dataLength = data.length
        chunkLength = 55
        offset = -1
        xorKey = 5
        lastPart = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(32)
    }

    // Decodes the table entry selected by the given keys and caches the result
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // The slot is index xor key xor 0x1c8d, masked to 16 bits, and selects an entry of the
      // 32-entry table.
      val slot = (index xor key xor 0x1c8d) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The first character picks a value from the substitution table, which is subtracted
        // modulo 256 from the low and high bytes of seed xor key to give the starting keys for
        // even and odd positions.
        val shift = SUBSTITUTION_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // After each character, its key is rotated right by three within eight bits and mixed
            // with the character just produced, so each output depends on the earlier characters
            // at positions of the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Cached per slot, so each entry is worked out once.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
