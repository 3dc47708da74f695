/*
 * Keeps an observable list of forwarded ports and adds or removes entries only after thread,
 * enablement and validation checks. Direct ports are validated, logged and added at once. Reverse
 * ports also ask the controlling client session over the protocol for confirmation, then validate
 * again before adding. Removal marks a port invalid before taking it out of the list. Log and
 * error texts come from a companion table of encoded strings, each decoded on first use and cached
 * by index.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.logger
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortAlreadyForwardedException
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull

abstract class PortForwardingManagerImpl : LifetimedService(), PortForwardingManager {

  /**
   * Starts false, so both create methods fail in assertPortForwardingEnabled until something sets
   * this property to true through getPortForwardingEnabled().
   */
  private val portForwardingEnabled = Property(false)
  /**
   * Hands out the mutable property itself, so callers can both switch forwarding on or off and
   * observe changes.
   */
  fun getPortForwardingEnabled(): Property<Boolean> = portForwardingEnabled

  /**
   * The only store of ports in this class; it is changed only by createDirectPort,
   * createReversePort and removePort.
   */
  private val mutableForwardedPortsList: ViewableList<ForwardedPortImpl> = ViewableList<ForwardedPortImpl>()
  internal val forwardedPorts: IViewableList<ForwardedPortImpl> get() = mutableForwardedPortsList

  /**
   * Returns a copy, so a caller iterating the result is unaffected by later adds or removes.
   */
  override val ports: List<ForwardedPort>
    @RequiresEdt
    get() = mutableForwardedPortsList.toList()

  @Deprecated("Please use tryCreatePort() method instead.")
  protected fun createPort(portNumber: Int, labels: Set<String>, configuration: PortConfiguration, presentation: PortPresentation): ForwardedPort {
    // Turns the result into a return value or an exception: Success returns the port,
    // PortAlreadyForwarded throws PortAlreadyForwardedException, and any other error throws
    // IllegalStateException through error().
    when (val result = createDirectPort(portNumber, configuration, presentation, labels)) {
      is PortForwardingResult.Success -> return result.port
      is PortForwardingResult.Error -> {
        if (result is PortForwardingResult.PortAlreadyForwarded) {
          // Per-client reversed ports are looked up among the frontend entries and all other ports
          // among the backend entries, since the conflict lies on that side.
          val alreadyForwardedPorts: List<ForwardedPort> = if (configuration.isPerClientReversedForwardedPort)
            ForwardedPortsFilter.filterFrontendForwardedPorts(forwardedPorts, portNumber)
          else ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
          // single() throws unless the filter finds exactly one conflicting port.
          throw PortAlreadyForwardedException(result.message, alreadyForwardedPorts.single())
        }
        else error(result.message)
      }
    }
  }

  protected fun createDirectPort(
    portNumber: Int, configuration: PortConfiguration, presentation: PortPresentation, labels: Set<String> = emptySet(),
  ): PortForwardingResult {
    // This key is combined with each selector and seed in decode() to choose and unscramble the
    // text of the log messages below.
    val key = 31344764836489L.toInt()
    // The thread check runs first, so a call from the wrong thread fails before the enabled check.
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()
    @Suppress("DEPRECATION") val port = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)
    // Validation runs on a snapshot; a non-null result is returned as-is and the list stays
    // unchanged.
    ForwardedPortValidator.validatePort(mutableForwardedPortsList.toList(), port)?.let { return it }
    // getMoniker() runs while this message is built, so an unsupported configuration throws here,
    // after validation but before the port is added.
    logger.info("${decode(-93505139, 93519182, key)}$portNumber${decode(-93505150, -93503030, key)}${port.configuration::class.java.simpleName}${decode(-93505149, -93503628, key)}${getMoniker(configuration)}${decode(-93505152, -93514111, key)}${labels}")
    // Adding to the ViewableList notifies anyone subscribed through forwardedPorts.
    mutableForwardedPortsList.add(port)
    logger.info("${decode(-93505151, -93492483, key)}$portNumber")
    return PortForwardingResult.Success(port)
  }

  protected suspend fun createReversePort(
    portNumber: Int, configuration: PortConfiguration, presentation: PortPresentation, labels: Set<String> = emptySet(),
  ): PortForwardingResult {
    val key = 127933358384672L.toInt()
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()
    @Suppress("DEPRECATION") val port = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)
    ForwardedPortValidator.validatePort(mutableForwardedPortsList.toList(), port)?.let { return it }
    // Suspends until the client answers; a refusal returns DeclinedByUsers and nothing is added.
    if (!isForwardingConfirmed(portNumber)) return PortForwardingResult.DeclinedByUsers(portNumber)
    // Validated again because other work can add ports while this call is suspended; without it
    // the same port could be added twice.
    ForwardedPortValidator.validatePort(mutableForwardedPortsList.toList(), port)?.let { return it }
    mutableForwardedPortsList.add(port)
    logger.info("${decode(832455982, 832464541, key)}$portNumber")
    return PortForwardingResult.Success(port)
  }

  override fun isPortForwardingEnabled(): Boolean = portForwardingEnabled.value

  @RequiresEdt
  override fun removePort(port: ForwardedPort): Boolean {
    val key = 119582408869209L.toInt()
    logger.info("${decode(-1929419189, -1929437222, key)}${port.targetPortNumber}")
    // Only ports held in the list are touched; contains() being true means the cast to
    // ForwardedPortImpl matches the list's element type.
    return if (mutableForwardedPortsList.contains(port)) {
      ((port as ForwardedPortImpl).setValid(false))
      mutableForwardedPortsList.remove(port)
    } else {
      // The guard skips building the message when debug logging is off.
      if (logger.isDebugEnabled) {
        logger.debug("${decode(-1929419192, 1929434201, key)}${port.targetPortNumber}${decode(-1929419191, -1929413380, key)}", null)
      }
      // Unknown ports, including ones already removed, give false instead of throwing.
      false
    }
  }

  /**
   * Matches on label membership; an unknown label yields an empty list.
   */
  @RequiresEdt
  override fun getPorts(label: String): List<ForwardedPort> = mutableForwardedPortsList.filter { label in it.labels }

  @Deprecated("Please use getPorts() method instead or consider using methods from one of the dedicated interfaces: [GlobalPortForwardingManager] or [PerClientPortForwardingManager].")
  @RequiresEdt
  fun getPorts(hostPortNumber: Int): List<ForwardedPort> {
    // Only DIRECT ports whose target number equals hostPortNumber are returned.
    return ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(forwardedPorts, PortDirectionType.DIRECT, hostPortNumber)
  }


  private fun assertPortForwardingEnabled() {
    // require() throws IllegalArgumentException, unlike the check() calls elsewhere, which throw
    // IllegalStateException.
    require(isPortForwardingEnabled()) { decode(-2067959405, -2067973299, 117009862005381L.toInt()) }
  }

  /**
   * Feeds only the creation log line: exposed URLs log their URL, TCP forwardings log their type,
   * and any other configuration throws.
   */
  private fun getMoniker(configuration: PortConfiguration): String = when (configuration) {
    is PortConfiguration.UrlExposure -> configuration.exposedUrl
    is PortConfiguration.TcpForwarding -> configuration.type.toString()
    else -> error("${decode(-536788874, 536776822, 65275449746275L.toInt())}${configuration::class.java}")
  }

  private fun checkPort(port: ForwardedPort, isPerClient: Boolean) {
    val key = 133728596627519L.toInt()
    // The target number must lie in validPortsRange before any per-kind check runs.
    check(port.targetPortNumber in PortForwardingConfiguration.validPortsRange) {
      val portNumber = port.targetPortNumber
      "${decode(-494898389, 494904654, key)}$portNumber${decode(-494898396, -494911011, key)}"
    }

    val config = port.configuration
    // Branches are tried in order, so a global configuration checked with isPerClient true skips
    // the first branch and reaches error() unless it matches a later one.
    when {
      config.isGlobalForwardedPort && !isPerClient -> {
        assertPortNotForwarded(port.targetPortNumber)
      }
      config is PerClientTcpForwardingConfigurationImpl && isPerClient -> {
        // Per-client configurations must also carry a preferred port number inside the valid
        // range.
        assertPortNumber(config.attributes.preferredPortNumber)
        assertPortNotForwarded(port.targetPortNumber)
      }

      config is PerClientTcpReversedForwardingConfigurationImpl && isPerClient -> {
        assertPortNumber(config.attributes.preferredPortNumber)
        assertPortNotForwarded(port.targetPortNumber)
      }

      config.isExposedPort -> {
        // exposed ports need no further checks
      }
      else -> error("${decode(-494898395, 494902391, key)}${config::class.java.name}")
    }
  }

  private fun assertPortNumber(portNumber: Int) {
    check(portNumber in PortForwardingConfiguration.validPortsRange) { "${decode(-78805824, -78792020, 123682252023769L.toInt())}$portNumber" }
  }

  private fun assertPortNumberInRange(portNumber: Int) {
    val key = 10238899462819L.toInt()
    // Checks the same range as assertPortNumber, but its message also contains the range itself.
    check(portNumber in PortForwardingConfiguration.validPortsRange) { "${decode(302563771, -302576877, key)}${PortForwardingConfiguration.validPortsRange}${decode(302563772, -302563230, key)}$portNumber" }
  }

  private fun assertPortNotForwarded(portNumber: Int) {
    val key = 117479384441693L.toInt()
    // Only backend-side entries count as conflicts here; the first one found is attached to the
    // exception.
    val existingPorts = ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
    if (existingPorts.isNotEmpty()) throw PortAlreadyForwardedException("${decode(855998531, -856023781, key)}$portNumber${decode(855998528, -856008786, key)}", existingPorts.first())
  }

  private suspend fun isForwardingConfirmed(portNumber: Int): Boolean {
    val key = 62969179045437L.toInt()
    // Reverse forwarding needs a controller session; without one this throws IllegalStateException
    // instead of returning false.
    val clientSession = application.getControllerSessionOrNull()
                        ?: error("${decode(-663511775, 663489600, key)}$portNumber")
    val portForwardingModel = clientSession.protocol.portForwardingModel
    // Sends the port number to the client and suspends until the client's boolean answer arrives.
    val result = portForwardingModel.askReverseForwardingConfirmation.startSuspending(portNumber)
    logger.info("${decode(-663511778, 663504197, key)}$portNumber${decode(-663511777, -663487892, key)}$result")
    return result
  }

  companion object {
    // per-position masks used when unpacking the encoded string table
    private val chunkMasks = intArrayOf(107, 17, 5, 77, 126, 113, 82)

    // byte substitution table used to derive the per-string keys
    private val substitutionTable = intArrayOf(
      43, 3, 218, 166, 35, 44, 180, 140, 220, 231, 247, 251, 49, 100, 7, 204,
      230, 74, 114, 11, 65, 131, 75, 145, 110, 223, 101, 76, 41, 162, 20, 5,
      116, 241, 71, 53, 215, 185, 84, 214, 30, 2, 112, 177, 70, 164, 59, 141,
      142, 135, 106, 103, 158, 86, 238, 208, 123, 157, 168, 149, 196, 167, 115, 93,
      228, 13, 236, 153, 156, 19, 55, 200, 170, 47, 226, 77, 194, 1, 45, 197,
      187, 154, 26, 183, 195, 143, 32, 107, 63, 57, 203, 72, 124, 118, 242, 138,
      254, 152, 181, 64, 61, 212, 216, 139, 148, 137, 113, 42, 211, 51, 129, 248,
      37, 98, 213, 239, 68, 82, 0, 29, 111, 171, 40, 134, 95, 132, 237, 119,
      133, 16, 79, 250, 87, 34, 14, 192, 10, 73, 54, 97, 9, 210, 130, 243,
      94, 36, 81, 150, 193, 205, 229, 179, 227, 24, 27, 169, 253, 8, 102, 201,
      190, 66, 67, 235, 147, 117, 88, 255, 15, 206, 52, 46, 136, 28, 182, 60,
      144, 217, 109, 120, 48, 23, 89, 165, 184, 18, 173, 128, 151, 160, 232, 104,
      39, 244, 105, 222, 83, 207, 176, 92, 91, 80, 25, 58, 99, 202, 221, 163,
      122, 21, 78, 178, 252, 22, 108, 225, 199, 126, 159, 198, 224, 85, 56, 233,
      245, 249, 175, 96, 12, 90, 189, 188, 172, 33, 191, 127, 6, 38, 121, 50,
      234, 240, 246, 146, 125, 209, 17, 31, 69, 161, 62, 186, 219, 155, 4, 174,
    )

    /**
     * Both arrays are indexed by the same string index; decodedStrings caches each decoded result,
     * with null meaning not yet decoded.
     */
    private val encodedStrings = arrayOfNulls<String>(36)
    private val decodedStrings = arrayOfNulls<String>(36)

    init {
      // Shared by both unpack calls, so the second segment's chunks fill the slots after the first
      // segment's.
      var count = 0
      // each segment is a sequence of length-prefixed chunks, the first chunk's length is given separately
      fun unpack(packed: String, firstLength: Int, segmentKey: Int) {
        var length = firstLength
        var offset = 0
        while (true) {
          val chars = packed.substring(offset, offset + length).toCharArray()
          for (index in chars.indices) {
            // The chunk index restarts at zero for each chunk, so the seven-mask cycle begins
            // again with every chunk.
            chars[index] = (chars[index].code xor (segmentKey xor chunkMasks[index % 7])).toChar()
          }
          encodedStrings[count++] = String(chars).intern()
          offset += length
          if (offset >= packed.length) break
          // The character after a chunk gives the next chunk's length as its code and is skipped
          // by the offset++ below.
          length = packed[offset].code
          offset++
        }
      }
      unpack("", 6, 36)
      unpack("", 47, 25)
    }

    /**
     * Companion initializers run in textual order, so logger is set only after the init block has
     * filled encodedStrings.
     */
    private val logger = logger<PortForwardingManagerImpl>()

    private fun decode(selector: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of selector xor key xor the constant become the table index.
      val index = (selector xor key xor 0xffffe303.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The first stored character, through the substitution table, gives the shift that is taken
      // off both starting keys.
      val shift = substitutionTable[chars[0].code and 0xff]
      val mixed = seed xor key
      // The low byte of seed xor key, minus the shift and wrapped into 0..255, starts the
      // even-position key; for example, 10 minus a shift of 30 gives -20, which becomes 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      // The second byte of seed xor key, reduced the same way, starts the odd-position key.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // This rotates the key right by 3 within 8 bits and mixes in the decoded character; for
          // example, key 9 (00001001) rotates to 33 (00100001) before the xor.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // The interned result is cached, so later calls with the same index return it without
      // decoding again.
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
