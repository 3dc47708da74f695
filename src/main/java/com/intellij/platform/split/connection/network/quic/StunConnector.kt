/*
 * Finds the address a datagram socket is seen under from outside by sending STUN binding requests
 * to servers and reading the mapped address from their replies. getStunnedAddress starts one
 * connector per server under a nested lifetime, returns the first reported address or null on
 * failure or timeout, and then ends that lifetime. Each connector is a daemon thread that resends
 * one encoded request every ping delay, while a packet subscription on the socket decodes that
 * server's replies and completes the connector's future. Log texts and thread names come from an
 * encrypted table that is filled when the object initializes and decrypted lazily into a cache.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.Formats
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.attribute.TurnAttributeCollector
import com.intellij.platform.split.connection.network.turn.message.request.TurnRequestCreator
import com.jetbrains.codeWithMe.model.ReflectionHelper
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.time.withTimeout
import org.ice4j.StunException
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.AttributeFactory
import org.ice4j.attribute.MappedAddressAttribute
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.stack.StunStack

object StunConnector {
  private val logger = Logger.getInstance(StunConnector::class.java)

  /**
   * Returns at once; the future is completed only by the packet handler, with the first mapped
   * address received. Errors in the thread are only logged, so the future can stay pending, and
   * the thread stops when the lifetime ends or it is interrupted.
   */
  fun maintainStunServerConnection(
    lifetime: Lifetime,
    socket: IDatagramSocketWrapper,
    stunTurnUrl: StunTurnUrl,
    pingDelay: Duration = Duration.ofSeconds(1),
  ): CompletableFuture<InetSocketAddress> {
    val seed = 76153598921058L
    val future = CompletableFuture<InetSocketAddress>()

    // The thread name ends with the socket's local address, so each socket gets its own name.
    val threadName = decryptString(466215990 + 5080, 466215990 - 19190, seed.toInt()) + socket.localAddress

    val connectorThread = thread(isDaemon = true, name = threadName) {
      val loopSeed = 13889945064463L
      try {
        logger.info(decryptString(-20840130 + 25646, 20840130 - 4727, loopSeed.toInt()) + stunTurnUrl)
        // The host is resolved on the connector thread, so a slow lookup does not block the
        // caller; a failure here ends in the Throwable handler below.
        val serverAddress = InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.getPortNotNull())
        // Stops before subscribing when the lifetime ended during resolution.
        if (lifetime.isNotAlive) {
          logger.debug(threadName + decryptString(-20840130 + 25645, 20840130 - 16989, loopSeed.toInt()))
          return@thread
        }

        // Registered before the first send so that no early reply is missed;
        // CompletableFuture.complete keeps only the first value, so later replies have no effect
        // on the result.
        addStunPacketsHandler(lifetime, socket, stunTurnUrl, future::complete)

        // The request is built and encoded once, and the same bytes are resent on every iteration.
        val request = (TurnRequestCreator.create(decryptString(-20840130 + 25644, 20840130 - 14669, loopSeed.toInt())) {
          MessageFactory.createBindingRequest().also {
            it.putAttribute(AttributeFactory.createChangeRequestAttribute())
          }
        }).encode(stunStack)

        // Thread.interrupted clears the flag, so an interrupt that comes between sleeps also ends
        // the loop.
        while (lifetime.isAlive && !Thread.interrupted()) {
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(-20840130 + 25643, 20840130 - 4476, loopSeed.toInt()) + stunTurnUrl.protocol.name +
                         decryptString(-20840130 + 25642, -20840130 + 20014, loopSeed.toInt()) + socket.localAddress +
                         decryptString(-20840130 + 25657, -20840130 + 18483, loopSeed.toInt()) + serverAddress)
          }

          try {
            socket.send(request, serverAddress)
          }
          catch (e: Throwable) {
            logger.debug(decryptString(-20840130 + 25656, -20840130 + 19066, loopSeed.toInt()) + stunTurnUrl.protocol.name +
                         decryptString(-20840130 + 25655, 20840130 - 10943, loopSeed.toInt()) + socket.localAddress +
                         decryptString(-20840130 + 25654, 20840130 - 15533, loopSeed.toInt()) + serverAddress +
                         decryptString(-20840130 + 25653, -20840130 + 5227, loopSeed.toInt()) + e.message, e)
          }

          // With the default delay of one second, a server that answers after 2.5 seconds has
          // received three requests.
          Thread.sleep(pingDelay.toMillis())
        }
      }
      catch (_: InterruptedException) {
        if (logger.isTraceEnabled) {
          logger.trace(threadName + decryptString(-20840130 + 25652, 20840130 - 22451, loopSeed.toInt()))
        }
      }
      catch (e: Throwable) {
        logger.error(threadName + decryptString(-20840130 + 25651, 20840130 - 17507, loopSeed.toInt()) + e.message, e)
      }
    }
    // Ending the lifetime joins the connector thread through ThreadUtil.
    lifetime.onTermination {
      ThreadUtil.gracefullyJoinThread(connectorThread)
    }

    return future
  }

  /**
   * Returns the first address reported by any server, or null when none answers within timeout or
   * the connectors fail.
   */
  suspend fun getStunnedAddress(
    lifetime: Lifetime,
    servers: List<StunTurnUrl>,
    socket: IDatagramSocketWrapper,
    timeout : Duration = Duration.ofSeconds(4),
  ): InetSocketAddress? {
    val seed = 20144161491267L
    // Shared by all per-server callbacks; only the first complete call sets its value.
    val firstRespondedServerFuture = CompletableFuture<InetSocketAddress?>()

    // Reflective call resolved by key
    val arguments = ReflectionHelper.noArgs()
    val method = ReflectionHelper.resolveMethod(633033618901730602L, seed)
    // The Long from the reflectively resolved method is kept as start, and the completion callback
    // logs its own result minus start; the target's exception is rethrown in place of the
    // reflection wrapper.
    val start = try {
      method.invoke(null, *arguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }

    // The nested lifetime groups all connectors of this call, so terminating it in finally stops
    // every thread and packet subscription they started.
    val definition = lifetime.createNested()
    try {
      val nestedLifetime = definition.lifetime
      val futures = servers.map {
        if (logger.isDebugEnabled) {
          logger.debug(decryptString(-764924520 + 35477, -764924520 + 35559, seed.toInt()) + it)
        }

        val serverFuture = maintainStunServerConnection(nestedLifetime, socket, it)
        serverFuture.whenComplete { stunnedAddress, throwable ->
          val completionSeed = 3393862954261L
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(-838716930 - 54682, -838716930 - 56655, completionSeed.toInt()) + stunnedAddress)
          }

          // A failing server is logged as an error without completing the shared future, so other
          // servers can still answer.
          if (throwable != null) {
            logger.error(decryptString(-838716930 - 54679, -838716930 - 54540, completionSeed.toInt()) + it, throwable)
          }
          else {
            val completionArguments = ReflectionHelper.noArgs()
            val completionMethod = ReflectionHelper.resolveMethod(-1396417163858976388L, completionSeed)
            val now = try {
              completionMethod.invoke(null, *completionArguments) as Long
            }
            catch (e: InvocationTargetException) {
              throw e.targetException
            }
            logger.info(decryptString(-838716930 - 54680, 838848000 - 59954, completionSeed.toInt()) + stunnedAddress +
                        decryptString(-838716930 - 54685, -838848000 + 60413, completionSeed.toInt()) + it +
                        decryptString(-838716930 - 54686, -838716930 - 52167, completionSeed.toInt()) + (now - start) +
                        decryptString(-838716930 - 54683, 838716930 + 58639, completionSeed.toInt()))
            // The first server to answer decides the result.
            firstRespondedServerFuture.complete(stunnedAddress)
          }
        }
      }.toTypedArray()

      // allOf fails as soon as any connector future fails, and that completes the shared future
      // with null so the caller does not wait for the timeout.
      val allOf = CompletableFuture.allOf(*futures)
      allOf.whenComplete { _, throwable ->
        if (throwable != null) {
          firstRespondedServerFuture.complete(null)
        }
      }

      return try {
        // Waits for the shared future under the timeout; running out throws
        // TimeoutCancellationException, which is turned into null below.
        withTimeout(timeout, StunConnectorGetStunnedAddressStunnedAddressClosure(firstRespondedServerFuture))
      }
      catch (e: TimeoutCancellationException) {
        logger.info(decryptString(-764924520 + 35476, -764924520 + 36210, seed.toInt()) + Formats.formatDuration(timeout))
        null
      }.also { address: InetSocketAddress? ->
        if (address == null) {
          // A null result, from the timeout or from a failed connector, logs the whole server
          // list.
          logger.info(decryptString(-764924520 + 35467, 764924520 - 34445, seed.toInt()) + servers)
        }
      }
    }
    finally {
      // Runs on every exit, including cancellation of the caller.
      definition.terminate()
    }
  }

  /**
   * Subscribes to packets that the socket receives from the server's resolved address and passes
   * each decoded mapped address to handler.
   */
  private fun addStunPacketsHandler(
    lifetime: Lifetime,
    socketWrapper: IDatagramSocketWrapper,
    stunTurnUrl: StunTurnUrl,
    handler: (InetSocketAddress) -> Unit,
  ) {
    // Captured by the callback and shared across packets, so only the first reply is logged at
    // info and later ones at trace.
    var loggedMappedAddress = false

    socketWrapper.adviseOnSpecificAddressPackets(lifetime, InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.getPortNotNull())) { rawData ->
      val seed = 58301237244379L
      val message = try {
        Message.decode(rawData, 0, rawData.size)
      }
      catch (e: StunException) {
        // A packet that is not a valid STUN message is logged and dropped; the subscription stays
        // active.
        logger.warn(decryptString(-1351200630 + 12297, 1351200630 - 19550, seed.toInt()), e)
        return@adviseOnSpecificAddressPackets
      }
      // Uses the MAPPED_ADDRESS attribute when present and of the expected type, otherwise leaves
      // the lookup to TurnAttributeCollector.
      val address = (message.getAttribute(Attribute.MAPPED_ADDRESS) as? MappedAddressAttribute)?.address
                    ?: TurnAttributeCollector.getMappedAddress(message)
      val stunnedInetAddress = InetSocketAddress(address.address, address.port)
      val protocol = stunTurnUrl.protocol

      if (!loggedMappedAddress) {
        logger.info(decryptString(-1351200630 + 12294, 1351200630 - 26713, seed.toInt()) + protocol.name +
                    decryptString(-1351200630 + 12301, -1351200630 + 39610, seed.toInt()) + stunnedInetAddress)
      }
      else if (logger.isTraceEnabled) {
        logger.trace(decryptString(-1351200630 + 12296, -1351200630 + 21776, seed.toInt()) + protocol.name +
                     decryptString(-1351200630 + 12295, 1351200630 - 25405, seed.toInt()) + stunnedInetAddress)
      }
      loggedMappedAddress = true

      // Called for every decoded reply, not only the first.
      handler(stunnedInetAddress)
    }
  }

  /**
   * One StunStack is shared by all connectors and is used only to encode requests.
   */
  private val stunStack = StunStack()

  /**
   * Cycled by index modulo 7 and mixed with the segment key for each char; it is declared before
   * the string table because that table is filled while the object initializes.
   */
  private val CHUNK_MASKS = intArrayOf(8, 4, 9, 88, 48, 17, 45)

  /**
   * Indexed by the low byte of an entry's first char, giving the shift that is taken from both
   * decryption keys.
   */
  private val KEY_SHIFTS = intArrayOf(
    114, 121, 5, 30, 249, 1, 181, 242, 107, 187, 155, 228, 161, 103, 11, 54,
    51, 163, 184, 57, 98, 80, 188, 166, 106, 42, 134, 105, 10, 41, 194, 69,
    224, 225, 84, 118, 58, 7, 172, 35, 101, 200, 13, 210, 21, 175, 223, 28,
    130, 110, 162, 79, 165, 255, 67, 46, 24, 199, 124, 20, 195, 203, 139, 227,
    215, 176, 102, 15, 126, 217, 19, 117, 247, 22, 86, 123, 40, 120, 218, 39,
    108, 135, 99, 145, 146, 62, 177, 59, 25, 17, 115, 119, 83, 138, 2, 174,
    72, 180, 241, 93, 141, 16, 6, 125, 33, 246, 26, 45, 37, 96, 92, 171,
    232, 70, 152, 78, 253, 116, 112, 52, 56, 192, 207, 169, 222, 147, 87, 91,
    234, 29, 32, 252, 151, 100, 243, 160, 12, 231, 133, 85, 88, 245, 143, 226,
    159, 18, 3, 219, 201, 127, 236, 158, 14, 137, 128, 202, 104, 248, 61, 55,
    173, 74, 129, 240, 97, 149, 221, 4, 43, 71, 168, 212, 178, 89, 148, 68,
    144, 211, 48, 31, 140, 233, 131, 122, 193, 132, 136, 216, 251, 239, 113, 81,
    66, 189, 238, 82, 229, 73, 214, 186, 235, 63, 50, 77, 44, 254, 190, 90,
    94, 244, 111, 205, 142, 34, 197, 47, 60, 204, 65, 27, 196, 9, 250, 154,
    170, 213, 208, 191, 95, 38, 156, 150, 209, 167, 153, 49, 23, 75, 76, 237,
    164, 182, 53, 183, 179, 64, 230, 0, 185, 198, 206, 220, 157, 8, 36, 109,
  )

  // Encrypted string table, filled from two segments of length-prefixed chunks
  private val encryptedStrings: Array<String?> = arrayOfNulls<String>(38).also { table ->
    val count = decodeSegment("", 8, 17, table, 0)
    decodeSegment("", 9, 110, table, count)
  }

  /**
   * Cache of decrypted entries, in the same slots as the encrypted table.
   */
  private val decryptedStrings = arrayOfNulls<String>(38)

  // Each chunk is followed by a char holding the length of the next chunk; returns the new entry count
  private fun decodeSegment(data: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
    // count is the next free slot of the table and becomes the start for the following segment.
    var count = start
    var length = firstLength
    var position = -1
    while (true) {
      position++
      val chars = data.substring(position, position + length).toCharArray()
      var index = 0
      do {
        // Each char is XORed with the segment key mixed with the mask for its index; with key 17
        // and mask 8, the XOR value is 25.
        chars[index] = (chars[index].code xor (key xor CHUNK_MASKS[index % 7])).toChar()
        index++
      }
      while (index < chars.size)
      // Chunks are stored in reading order, one slot per chunk.
      table[count++] = String(chars).intern()
      position += length
      // position now points at the char that holds the next chunk's length; when it reaches the
      // end, the segment is done.
      if (position >= data.length) {
        return count
      }
      length = data[position].code
    }
  }

  // Decrypts and caches a table entry; id and seed select the entry, key and seed derive the stream keys
  private fun decryptString(id: Int, key: Int, seed: Int): String {
    // The result must fall in 0..37, the table size; id and seed together pick the slot.
    val index = (id xor seed xor 0xffffb168.toInt()) and 0xffff
    // Each entry is decrypted once, and later calls return the cached string.
    if (decryptedStrings[index] == null) {
      val chars = encryptedStrings[index]!!.toCharArray()
      // The shift comes from the first char before any decryption, since the loop overwrites the
      // chars.
      val shift = KEY_SHIFTS[chars[0].code and 0xff]
      val mixed = key xor seed
      // The low byte of key xor seed seeds the even positions and the next byte seeds the odd
      // ones; both are reduced by the shift modulo 256, so a low byte of 10 with shift 30 gives
      // 236.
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
          // The key is rotated right by 3 within 8 bits and XORed with the decrypted char, so each
          // char depends on every earlier char at the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interned so that repeated calls return the same string instance.
      decryptedStrings[index] = String(chars).intern()
    }
    return decryptedStrings[index]!!
  }
}
