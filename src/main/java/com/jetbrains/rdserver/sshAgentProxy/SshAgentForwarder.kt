/*
 * Runs a local SSH agent endpoint and answers its requests by passing them to an
 * SshAgentConnection. start() launches a daemon thread that opens the IPC endpoint, signals
 * readiness through a deferred, and then serves one client at a time. Each client's
 * length-prefixed packets are parsed and answered in processIncomingMessage. Identity and sign
 * requests go to the remote connection, and extension requests get a failure reply. The loop ends
 * when the lifetime ends or the endpoint is closed, after which the endpoint is closed and cleaned
 * up.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException
import kotlin.concurrent.thread
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.TestOnly

class SshAgentForwarder internal constructor(
  val lifetime: Lifetime,
  private val sshRemoteAgentProxy: SshAgentConnection,
  private val ipcKeyToReuse: String?
) {
  // Resources disposed by Lifetime-API
  init {
    // Ending the lifetime closes the IPC endpoint, which makes a blocked accept() throw
    // ClosedChannelException and ends the forwarding loop. Errors from that close are logged, not
    // rethrown.
    lifetime.onTermination {
      runCatching { close() }.getOrLogException(logger)
    }
  }

  /**
   * Created unstarted so that start() decides when forwarding begins, and as a daemon so it does
   * not keep the JVM alive. Nothing joins the thread for a result, so any throwable that escapes
   * is only logged here.
   */
  private val forwardingThread: Thread = thread(name = decodeString(1265349244, 1265361931, 99631621725308L), isDaemon = true, start = false) {
    try {
      startForwarding()
    }
    catch (throwable: Throwable) {
      logger.error(decodeString(-1120178915, -1120192732, 140384180830976L), throwable)
    }
  }

  /**
   * Fixed on first access. The reuse key is taken only when no endpoint with that key already
   * exists; otherwise a new key is generated.
   */
  val ipcKey: String by lazy {
    if (ipcKeyToReuse != null && !ipcFactory.exists(ipcKeyToReuse)) ipcKeyToReuse else ipcFactory.generateKey()
  }

  private val agentIpc: SshAgentIpc by lazy {
    ipcFactory.create(ipcKey)
  }
  @get:TestOnly
  val sshAgentIpc: SshAgentIpc
    get() = agentIpc

  /**
   * Completed normally right after the endpoint opens. A later completeExceptionally has no effect
   * once it is complete, so only failures before the open reach start().
   */
  private val agentStarted: CompletableDeferred<Unit> = CompletableDeferred()

  private fun startForwarding() {
    val stringKey = 30484545792710L
    // the clean-up messages differ between a regular stop and a failure
    var stoppedNormally = false
    try {
      agentIpc.open()

      agentStarted.complete(Unit)
      logger.info(decodeString(-1132100409, -1132095913, stringKey))
      // Each iteration serves one client until it disconnects before the next accept, so clients
      // are handled strictly one at a time.
      while (lifetime.isAlive && agentIpc.isOpen()) {
        try {
          agentIpc.accept().use {
            logger.info(decodeString(-1132100416, 1132082706, stringKey))
            // ClosedChannelException is rethrown to stop the accept loop. Any other error ends
            // only this client's session, and the loop then accepts the next client.
            try {
              processAcceptedIPC(it)
            }
            catch (e: ClosedChannelException) {
              throw e
            }
            catch (throwable: Throwable) {
              logger.error(decodeString(-1132100415, -1132075404, stringKey), throwable)
            }
          }
        }
        catch (e: ClosedChannelException) {
          logger.info(decodeString(-1132100414, -1132071812, stringKey) + agentIpc.key + decodeString(-1132100413, 1132074747, stringKey) + e.message)
          break
        }
      }
      // Reached only when the loop exits without an exception, including the break taken when the
      // endpoint was closed.
      stoppedNormally = true
    }
    catch (io: IOException) {
      logger.error(decodeString(-1132100401, -1132096527, stringKey), io)
      agentStarted.completeExceptionally(io)
    }
    catch (throwable: Throwable) {
      logger.error(decodeString(-1132100405, -1132089296, stringKey), throwable)
      agentStarted.completeExceptionally(throwable)
    }
    finally {
      // Close and cleanup each have their own try, so a failing close still lets cleanup run. The
      // flag only selects which message is logged.
      try {
        agentIpc.close()
      }
      catch (ioException: IOException) {
        logger.error(if (stoppedNormally) decodeString(-1132100404, -1132089289, stringKey)
                     else decodeString(-1132100408, -1132097214, stringKey), ioException)
      }
      logger.trace((if (stoppedNormally) decodeString(-1132100403, 1132095184, stringKey)
                    else decodeString(-1132100407, -1132082299, stringKey)) + agentIpc.key)
      try {
        agentIpc.cleanup()
      }
      catch (throwable: Throwable) {
        logger.warn((if (stoppedNormally) decodeString(-1132100402, 1132070081, stringKey)
                     else decodeString(-1132100406, 1132074804, stringKey)) + throwable.message)
      }
    }
  }

  /**
   * Reads frames made of a 4-byte big-endian length and then that many bytes, with the type byte
   * first. It answers each frame before reading the next. An EOFException marks a normal client
   * disconnect.
   */
  private fun processAcceptedIPC(ipc: SshAgentIpc.Streams) {
    val stringKey = 41870935148416L
    DataInputStream(ipc.inputStream).use { incomingMessageStream ->
      DataOutputStream(ipc.outputStream).use { outputStream ->
        try {
          while (true) {
            val length = incomingMessageStream.readInt()
            logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-701027950, 701027047, stringKey) + length)
            val packetBytesWithType = incomingMessageStream.readNBytes(length)

            // The packet is buffered whole, so parsing reads from memory and cannot consume bytes
            // of the following frame.
            DataInputStream(ByteArrayInputStream(packetBytesWithType)).use { processIncomingMessage(it, outputStream) }
          }
        }
        catch (_: EOFException) {
          logger.info(decodeString(-701027949, -701013115, stringKey))
        }
        catch (e: ClosedChannelException) {
          logger.info(decodeString(-701027952, 701022383, stringKey))
          throw e
        }
        catch (t: Throwable) {
          logger.error(decodeString(-701027951, 701033729, stringKey), t)
        }
      }
    }
  }

  /**
   * The reply body is built in memory first because the frame must begin with its length. For one
   * identity with a 51-byte key, the body is 1 type byte + 4 count + 4 length + 51 + 4 comment
   * length = 64 bytes, so the int 64 is written before them.
   */
  private fun processIncomingMessage(incomingMessageStream: DataInputStream, dataOutputStream: DataOutputStream) {
    val stringKey = 52676358422973L
    val messageType: Byte = incomingMessageStream.readByte()
    val packetContentStream = ByteArrayOutputStream()
    val responseBuilder = DataOutputStream(packetContentStream)
    when (messageType) {
      SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value -> {
        logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-1415467093, 1415474420, stringKey))
        // The tag is read only for the trace log. Every extension request is answered with
        // failure.
        val tag = incomingMessageStream.readUTF()
        logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-1415467094, -1415469707, stringKey) + tag)
        responseBuilder.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value -> {
        logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-1415467095, -1415461268, stringKey))
        // A failing remote call is logged and answered as an empty identity list instead of ending
        // the session. Null entries are dropped.
        val identities = try {
          sshRemoteAgentProxy.requestIdentities(RequestIdentitiesArg(agentIpc.requesterProcessInfo)).orEmpty().filterNotNull()
        }
        catch (e: Throwable) {
          logger.warn(decodeString(-1415467096, -1415455923, stringKey), e)
          emptyList()
        }
        logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-1415467097, -1415449514, stringKey))

        responseBuilder.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
        responseBuilder.writeInt(identities.size)
        for (publicKeyFormat in identities) {
          responseBuilder.writeInt(publicKeyFormat.size)
          responseBuilder.write(publicKeyFormat)
          responseBuilder.writeInt(0) // the client's identities come without their comments
        }
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST.value -> {
        logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-1415467098, 1415448326, stringKey))
        // The key blob and the data are each read as a 4-byte length followed by that many bytes.
        // The flags are passed on as an unsigned 32-bit value.
        val publicKeyFormat = incomingMessageStream.readNBytes(incomingMessageStream.readInt())
        val dataToSign = incomingMessageStream.readNBytes(incomingMessageStream.readInt())
        val flags = incomingMessageStream.readInt()
        // Unlike the identities call, an exception here is not caught locally; it ends this
        // client's session in processAcceptedIPC.
        val sshAgentResponse = sshRemoteAgentProxy.sign(SignRequestArg(publicKeyFormat, dataToSign, flags.toUInt(), agentIpc.requesterProcessInfo))
        logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-1415467099, 1415458924, stringKey))
        when (sshAgentResponse) {
          is SuccessSignRequestResult -> {
            logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-1415467100, -1415471232, stringKey))
            responseBuilder.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE.value.toInt())
            responseBuilder.writeInt(sshAgentResponse.signature.size)
            responseBuilder.write(sshAgentResponse.signature)
          }

          is FailureSignRequestResult -> {
            logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-1415467101, 1415459075, stringKey))
            responseBuilder.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
          }
        }
      }

      else -> {
        // Unknown types write no body, so the reply is a frame of length zero.
        logger.takeIf { it.isTraceEnabled }?.trace(decodeString(-1415467102, 1415462872, stringKey) + messageType)
      }
    }

    val packetContent = packetContentStream.toByteArray()
    dataOutputStream.writeInt(packetContent.size)
    dataOutputStream.write(packetContent)
  }

  /**
   * Suspends until the endpoint is open; if opening failed, await rethrows that failure. A running
   * thread fails the require check, and a finished thread cannot be started again by Thread.start.
   */
  suspend fun start() {
    require(forwardingThread.isAlive.not()) { decodeString(-294919534, 294923440, 129063472303246L) }
    forwardingThread.start()
    agentStarted.await()
  }

  /**
   * Waits at most timeoutMs for the forwarding thread; per Thread.join, zero waits without limit.
   */
  fun waitFor(timeoutMs: Long) {
    forwardingThread.join(timeoutMs)
  }

  fun isAlive(): Boolean {
    return forwardingThread.isAlive
  }

  @Throws(IOException::class)
  fun close() {
    // Closing the endpoint ends the accept loop, and the thread then runs its own close and
    // cleanup.
    agentIpc.close()
  }

  companion object {
    // per-position mask of the packed string table
    private val packedStringMask = intArrayOf(33, 7, 119, 85, 28, 27, 84)

    // key offsets selected by the first character of an encoded string
    private val stringKeyTable = intArrayOf(
      217, 15, 211, 244, 157, 224, 76, 202, 151, 145,
      86, 175, 16, 39, 79, 30, 253, 249, 187, 81,
      194, 192, 205, 101, 203, 17, 132, 78, 12, 193,
      227, 181, 230, 142, 3, 32, 233, 127, 122, 120,
      248, 98, 100, 134, 204, 129, 234, 118, 241, 116,
      182, 236, 60, 255, 128, 21, 164, 136, 138, 165,
      59, 105, 18, 14, 113, 130, 245, 207, 102, 28,
      185, 168, 186, 121, 51, 73, 80, 55, 43, 91,
      109, 226, 152, 219, 40, 137, 144, 163, 197, 68,
      201, 216, 38, 171, 26, 114, 179, 103, 110, 199,
      107, 156, 247, 215, 2, 69, 87, 214, 159, 42,
      33, 176, 149, 166, 172, 4, 158, 160, 189, 238,
      198, 85, 183, 123, 170, 208, 251, 195, 77, 231,
      52, 139, 154, 45, 155, 9, 167, 177, 94, 10,
      47, 161, 64, 31, 53, 6, 146, 70, 225, 254,
      11, 235, 75, 13, 57, 125, 88, 242, 112, 223,
      48, 239, 115, 147, 72, 66, 95, 209, 1, 228,
      96, 44, 210, 196, 36, 7, 41, 8, 119, 89,
      229, 184, 220, 49, 71, 131, 173, 153, 67, 108,
      93, 246, 162, 190, 61, 46, 35, 90, 133, 252,
      206, 58, 213, 126, 92, 37, 62, 174, 50, 169,
      222, 83, 104, 19, 106, 240, 24, 63, 191, 84,
      124, 188, 218, 34, 27, 180, 97, 178, 74, 0,
      20, 25, 140, 148, 250, 237, 5, 141, 117, 111,
      143, 82, 221, 29, 23, 65, 212, 99, 243, 200,
      54, 150, 22, 232, 56, 135
    )

    /**
     * Declared before ipcFactory because companion properties initialize in declaration order, and
     * ipcFactory's error branch calls decodeString, which needs both tables.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    private val decodedStrings: Array<String?> = arrayOfNulls(34)

    private val logger = logger<SshAgentForwarder>()

    /**
     * Chosen once when the class initializes. On any other OS the throw makes that initialization
     * fail.
     */
    val ipcFactory: SshAgentIpcFactory = if (SystemInfoRt.isUnix) {
      UnixDomainSocketAgentIpcFactory()
    }
    else if (SystemInfoRt.isWindows) {
      WindowsNamedPipeSshAgentIpcFactory()
    }
    else {
      throw IllegalStateException(decodeString(1037948814, 1037954918, 91367877228973L))
    }

    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(34)
      val count = unpackChunk("", 8, 44, strings, 0)
      unpackChunk("", 16, 53, strings, count)
      return strings
    }

    // entries after the first one are prefixed with their length
    private fun unpackChunk(packed: String, firstLength: Int, xorKey: Int, target: Array<String?>, startIndex: Int): Int {
      // Each entry's chars are XORed with xorKey combined with the mask value for the char's
      // position modulo 7, then interned. The char after an entry gives the next entry's length,
      // and parsing stops at the end of the packed text. The returned next free slot lets a second
      // chunk continue filling the same array.
      var index = startIndex
      var position = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        var j = 0
        do {
          chars[j] = (chars[j].code xor (xorKey xor packedStringMask[j % 7])).toChar()
          j++
        }
        while (j < chars.size)
        target[index++] = String(chars).intern()
        position += length
        if (position >= packed.length) {
          return index
        }
        length = packed[position].code
        position++
      }
    }

    private fun decodeString(index: Int, seed: Int, key: Long): String {
      val intKey = key.toInt()
      // The slot is index XOR the low 32 bits of key XOR a constant, masked to 16 bits, and it
      // must fall inside the 34-entry tables. Results are cached per slot, so each entry is
      // decoded only once.
      val slot = (index xor intKey xor 0x6e02) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded char picks an offset. The even and odd keys are the
        // low byte and the next byte of seed XOR key, each minus that offset and wrapped into
        // 0..255 by adding 256.
        val offset = stringKeyTable[chars[0].code and 0xff]
        val mixed = seed xor intKey
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each char, its key is rotated
        // right by 3 bits within a byte and XORed with the char just decoded, so each char's key
        // depends on the text before it.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3) or (evenKey shl 5) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3) or (oddKey shl 5) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
