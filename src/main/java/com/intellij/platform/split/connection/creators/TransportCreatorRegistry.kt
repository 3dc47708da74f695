/*
 * Races every registered transport creator to open a session connector and returns the first one
 * that reports ready. start copies the concurrent creator list and launches one coroutine per
 * creator in the shared connection scope. Each coroutine opens a connector under a nested lifetime
 * and waits for it through awaitReady; on success it attaches a transport with registerTransport
 * and then completes a shared future. Creators that fail report to onCreatorFinished, which counts
 * them and fails the future once the count reaches the number of registered creators. The caller
 * waits on that future for at most the configured connect timeout, and log texts come from a
 * packed string table that is decoded lazily.
 */
package com.intellij.platform.split.connection.creators

import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.creators.ConnectionLog.log
import com.intellij.platform.split.connection.core.config.settings.ConnectionSettings
import com.intellij.platform.split.connection.core.coroutines.ConnectionContexts
import com.intellij.platform.split.connection.impl.protocol.buffered.ConnectedTransport
import com.intellij.platform.split.connection.impl.protocol.buffered.TransportFactory
import com.intellij.platform.split.connection.impl.transport.errors.TransportException
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.cancellation.CancellationException

/**
 * Each start call nests its own lifetime inside the lifetime given here, so ending this lifetime
 * also ends the lifetime of every attempt still in progress.
 */
class TransportCreatorRegistry(private val lifetime: Lifetime) : TransportRegistry {
  companion object {
    /**
     * This counter lives in the companion, so caller ids are unique across all registry instances,
     * not per registry.
     */
    private val nextId = AtomicInteger(0)

    /**
     * These static entry points let outside code reach the private registerTransport and
     * awaitReady of a given registry.
     */
    fun registerTransportFor(registry: TransportCreatorRegistry, creatorId: String, connector: SessionConnector) =
      registry.registerTransport(creatorId, connector)

    suspend fun awaitReadyOf(registry: TransportCreatorRegistry, creatorId: String, connector: SessionConnector): Boolean =
      registry.awaitReady(creatorId, connector)

    /**
     * This seven-entry mask is cycled by character position (i % 7) while chunks are unpacked.
     */
    private val STRING_MASK = intArrayOf(87, 57, 2, 117, 51, 117, 87)

    /**
     * The low byte of an entry's first character indexes this 256-entry table to get the shift
     * taken from both decoding keys, so any low byte is a valid index.
     */
    private val STRING_KEYS = intArrayOf(
      125, 208, 4, 133, 55, 173, 172, 136, 108, 204, 205, 102, 99, 27, 188, 201,
      247, 175, 149, 63, 155, 22, 161, 199, 181, 67, 203, 196, 184, 143, 148, 90,
      97, 87, 214, 217, 177, 79, 130, 224, 54, 179, 189, 144, 78, 141, 116, 49,
      94, 48, 86, 151, 37, 209, 113, 104, 57, 5, 51, 26, 85, 73, 118, 131,
      170, 32, 200, 232, 137, 2, 74, 249, 222, 176, 234, 239, 191, 160, 193, 62,
      106, 240, 72, 80, 157, 195, 229, 206, 166, 236, 138, 122, 182, 33, 119, 150,
      40, 112, 134, 152, 47, 11, 91, 142, 154, 121, 226, 126, 41, 223, 81, 8,
      185, 245, 19, 146, 109, 235, 18, 3, 0, 101, 29, 64, 212, 169, 253, 227,
      197, 42, 15, 65, 124, 244, 75, 30, 82, 60, 68, 162, 59, 35, 167, 250,
      129, 115, 241, 36, 17, 117, 50, 24, 190, 153, 246, 95, 237, 165, 233, 23,
      52, 164, 92, 21, 114, 100, 171, 158, 71, 219, 218, 128, 135, 147, 248, 132,
      225, 58, 77, 44, 9, 45, 14, 238, 16, 13, 216, 254, 127, 174, 145, 98,
      56, 107, 186, 202, 84, 192, 43, 89, 120, 183, 215, 252, 93, 20, 70, 111,
      83, 25, 103, 242, 255, 159, 96, 140, 221, 180, 6, 198, 211, 187, 46, 12,
      7, 178, 1, 110, 210, 243, 66, 10, 213, 220, 168, 163, 207, 38, 34, 251,
      228, 61, 105, 28, 53, 69, 194, 156, 123, 76, 139, 39, 230, 231, 31, 88,
    )

    // packed strings, decoded on first use by decryptString
    private val encryptedStrings: Array<String?> = unpackStrings()
    private val decryptedStrings = arrayOfNulls<String>(27)

    /**
     * Each packed data string is split into chunks, and every character is XORed with its pair's
     * key combined with STRING_MASK; results fill one 27-slot array in order.
     */
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(27)
      var count = 0
      for ((data, key) in listOf("" to 111, "" to 116)) {
        // the first chunk is 21 chars long, every further chunk is preceded by its length
        var chunkLength = 21
        // Starting at -1 lets the increment at the top of the loop land on index 0 for the first
        // chunk and, later, step past the length character.
        var position = -1
        while (true) {
          position++
          val chars = data.substring(position, position + chunkLength).toCharArray()
          for (i in chars.indices) {
            // Example: for key 111 at character position 8 the mask entry is STRING_MASK[1], which
            // is 57, so the character is XORed with 111 xor 57, which is 86.
            chars[i] = (chars[i].code xor (key xor STRING_MASK[i % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          position += chunkLength
          if (position >= data.length) break
          // The character after a chunk carries the next chunk's length as its code.
          chunkLength = data[position].code
        }
      }
      return strings
    }

    // decodes and caches the table entry selected by index and salt
    private fun decryptString(index: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits of index xor salt xor the constant pick the slot; the seed does not
      // choose the entry and only feeds the keys.
      val slot = (index xor salt xor 0xfffff8bc.toInt()) and 0xffff
      decryptedStrings[slot]?.let { return it }
      // The !! throws a NullPointerException if unpackStrings never filled this slot.
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The shift depends on the entry's own first character, so it has to be read before any
      // character is changed.
      val shift = STRING_KEYS[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Example: if the low byte of seed xor salt is 10 and the shift is 30, evenKey starts at -20
      // and is corrected to 236, which keeps it in 0..255.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // oddKey takes bits 8 to 15 of seed xor salt instead of the low byte.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // After each character the key is rotated right by three bits within a byte and mixed
          // with the decoded character, so each later character depends on all earlier ones of the
          // same parity and an entry must be decoded from its start.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decryptedStrings[slot] = decoded
      return decoded
    }

    /**
     * Each creator coroutine that did not produce a ready connector calls this. It terminates the
     * nested lifetime and, once the failure count equals the number of registered creators, fails
     * the caller's future with a TransportException.
     */
    fun onCreatorFinished(
      failedCount: AtomicInteger,
      registry: TransportCreatorRegistry,
      deferredResult: CompletableFuture<SessionConnector>,
      callerInfo: String,
      callerId: Int,
      creatorId: String,
      creator: TransportCreator,
      internalLifetime: LifetimeDefinition,
    ) {
      val salt = 99741388976724L.toInt()
      log.debug { creatorId + decryptString(636475920 + 61679, 636606990 - 57194, salt) + creator.name }
      val finishedCount = failedCount.incrementAndGet()
      internalLifetime.terminate(true)
      when {
        // completeExceptionally has no effect on a future that is already complete, so a late
        // failure cannot replace a success.
        finishedCount == registry.creators.size -> deferredResult.completeExceptionally(
          TransportException(callerInfo + decryptString(636475920 + 61664, -636475920 - 54991, salt) +
                             registry.creators.size + decryptString(636475920 + 61665, 636606990 - 56748, salt) +
                             callerId + decryptString(636475920 + 61666, 636475920 + 44677, salt))
        )
      }
    }
  }

  /**
   * A concurrent list lets register run from a different thread than the readers; start and
   * getTransports work on copies.
   */
  private val creators = ContainerUtil.createConcurrentList<TransportCreator>()

  /**
   * Returns the id the next start call will take, without reserving it.
   */
  fun getNextId(): Int = nextId.get()

  override fun getTransports(): List<TransportCreator> = creators.toList()

  override fun register(creator: TransportCreator) {
    creators.add(creator)
  }

  /**
   * Creators are appended in list order, and duplicates are kept because register does no check.
   */
  override fun registerAll(creators: List<TransportCreator>) {
    creators.forEach(::register)
  }

  override fun getTransportsOfType(transportType: TransportType): List<TransportCreator> {
    return creators.filter { it.type == transportType }
  }

  override suspend fun start(callerLifetime: Lifetime): SessionConnector {
    val salt = 87404645438595L.toInt()
    log.info(decryptString(-2060944680 - 20126, 2060944680 + 20722, salt) + creators.size)
    // With no creators nothing would ever complete the future, so start fails at once instead of
    // waiting out the timeout.
    if (creators.isEmpty()) {
      throw TransportException(decryptString(-2060944680 - 20127, 2060944680 + 14345, salt))
    }

    val deferredResult = CompletableFuture<SessionConnector>()
    val internalLifetime = lifetime.createNested()
    // getAndIncrement gives each start call its own id, which appears in the log prefix and in the
    // error text.
    val callerId = nextId.getAndIncrement()
    val callerInfo = decryptString(-2060944680 - 20128, -2060944680 - 16606, salt) + callerId

    // This callback only writes a log entry and does not touch the coroutines launched below.
    callerLifetime.onTermination { logDebug(callerInfo) }

    val failedCount = AtomicInteger(0)

    // Iterating a copy keeps creators registered during the race out of this call.
    creators.toList().forEach { creator ->
      val creatorId = decryptString(-2060944680 - 20129, 2060944680 + 29740, salt) + creator.type.stringId +
                      decryptString(-2060944680 - 20130, -2060944680 - 26459, salt) + callerId
      log.debug { creatorId + decryptString(-2060944680 - 20131, 2060944680 + 27080, salt) + creator.name }
      ConnectionContexts.instance().scope().launch(ConnectionContexts.launchContext()) {
        try {
          // A null connector becomes a TransportException, so it is logged and counted like any
          // other failure.
          val connector = creator.open(internalLifetime) ?: throw TransportException(creatorId)
          if (awaitReady(creatorId, connector)) {
            // The transport is attached before the future completes, so the connector the caller
            // receives already holds it; if several creators succeed, each gets a transport but
            // only the first complete call sets the result.
            registerTransport(creatorId, connector)
            deferredResult.complete(connector)
            return@launch
          }
        }
        catch (ce: CancellationException) {
          // Cancellation is rethrown so the coroutine ends as cancelled and is not counted as a
          // failed creator.
          throw ce
        }
        catch (e: Exception) {
          // Any other exception is logged and then counted through onCreatorFinished below, as is
          // a connector that never became ready.
          log.warn(e)
        }
        onCreatorFinished(failedCount, this@TransportCreatorRegistry, deferredResult, callerInfo, callerId,
                          creatorId, creator, internalLifetime)
      }
    }

    val timeout = ConnectionSettings.connectTimeout().get()
    log.info(callerInfo + decryptString(-2060944680 - 20132, 2060944680 + 7705, salt) + timeout +
             decryptString(-2060944680 - 20133, 2060944680 + 12100, salt))
    // withTimeoutOrNull returns null only when the limit passes first; if the future was failed,
    // await rethrows that exception instead.
    val result = withTimeoutOrNull(timeout) {
      deferredResult.await()
    }
    if (result == null) {
      // error throws IllegalStateException and returns Nothing, so result is treated as non-null
      // after this check.
      error(decryptString(-2060944680 - 20134, -2060944680 - 15228, salt) + timeout)
    }
    log.info(callerInfo + decryptString(-2060944680 - 20135, 2060944680 + 2126, salt) + result.name)

    return result
  }

  private fun logDebug(callerInfo: String) {
    log.debug { callerInfo + decryptString(2084013000 - 54114, 2084013000 - 38841, 25355402954956L.toInt()) }
  }

  private fun registerTransport(creatorId: String, connector: SessionConnector) {
    log.info(creatorId + decryptString(147584820 - 11567, 147584820 - 3187, 110964627485353L.toInt()) +
             connector.name)
    // The transport is built from the connector's own config and stored in that connector's
    // channelHolder.
    connector.channelHolder.set(TransportFactory.create(connector.config))
  }

  /**
   * Returns true only for a ConnectedTransport whose isSuccessful is set; a timeout or any other
   * result type gives false with a log entry, and start then counts the creator as failed.
   */
  private suspend fun awaitReady(creatorId: String, connector: SessionConnector): Boolean {
    val salt = 32421932281629L.toInt()
    val timeout = ConnectionSettings.readyTimeout().get()
    log.info(creatorId + decryptString(775803330 + 34286, 775803330 + 37202, salt) + connector.name +
             decryptString(775803330 + 34289, -775803330 - 26834, salt) + timeout)
    val connectionResult = withTimeoutOrNull(timeout) { connector.await() }
    if (connectionResult == null) {
      log.debug { creatorId + decryptString(775803330 + 34288, -775803330 - 12575, salt) + timeout }
      return false
    }
    return when (connectionResult) {
      is ConnectedTransport -> connectionResult.isSuccessful

      else -> {
        log.warn(creatorId + decryptString(775803330 + 34291, -775803330 - 20639, salt) + connectionResult)
        false
      }
    }
  }
}
