/*
 * Builds the reactive model behind a connection-settings widget: ping readouts, ping delays,
 * transport timeouts, wire connection status and an enabled flag. Subclasses supply the ping
 * sources, the wire storage and a persistent state object. Initialization loads saved values from
 * that state into the editable duration properties and then subscribes so later edits are written
 * back. A direct ping delay edit is converted into a one-side delay and pushed to the current
 * client's wire session while the widget is enabled. A UI ping delay edit goes to a
 * coroutine-driven processor instead, and the enabled flag is kept in step with the widget
 * service.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.mapIntoUiProperty
import com.intellij.openapi.rd.util.launchChildOnUi
import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.intellij.platform.split.connection.transport.config.TransportSettings
import com.intellij.platform.split.connection.wire.ConnectionStatus
import com.intellij.platform.split.connection.wire.client.storage.WireStorage
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionPropertyFactory
import com.intellij.platform.split.connection.controlCenterTab.state.ConnectionConfigDurationStateProperty
import com.intellij.platform.split.connection.controlCenterTab.state.ConnectionConfigurationWidgetState
import com.intellij.util.application
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseNotNull
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration
import kotlin.time.DurationUnit
import org.jetbrains.annotations.ApiStatus

/**
 * The init block calls getDirectPings, getUiPings, getWireStorage and getComponentState before any
 * subclass constructor has run, so overrides must not rely on subclass fields that are set in the
 * constructor.
 */
@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetModel(protected val lifetime: Lifetime, private val project: Project) {
  abstract fun getUiPings(project: Project): IPropertyView<Int>
  abstract fun getDirectPings(project: Project): IPropertyView<Int>
  abstract fun getWireStorage(): WireStorage
  abstract fun getComponentState(): ConnectionConfigurationWidgetState

  /**
   * The subscription lasts until the given lifetime ends. Each broadcast state goes into
   * enabledProperty, and the advise in init then copies it into the service.
   */
  fun subscribeOnProxyState(lifetime: Lifetime) {
    application.messageBus.subscribe(lifetime, ConnectionConfigurationWidgetInternalListener.TOPIC,
                                     object : ConnectionConfigurationWidgetInternalListener {
        override fun onStateChanged(state: Boolean) {
          // The check stops the trace message from being built when tracing is off.
          if(logger.isTraceEnabled) {
            logger.trace("$stateTracePrefix$state")
          }
          enabledProperty.set(state)
        }
      })
  }

  val enabledProperty: IProperty<Boolean>
  val pingsDirectProperty: IPropertyView<String>
  val pingUiProperty: IPropertyView<String>
  /**
   * Holds the delay after toTransportDelay conversion, starting at zero; this is the value handed
   * to wire sessions, not the edited text.
   */
  private val delayPingDirectOneSideProperty: IProperty<Duration>
  val delayPingDirectProperty: ConnectionConfigDurationProperty
  val delayPingUiProperty: ConnectionConfigDurationProperty

  /**
   * Combined with getConnectionConfigProperties only for resetConfiguration.
   */
  private val pingDelayProperties: Array<ConnectionConfigProperty<*>>

  val transportSpeedStateProperty: IProperty<String>
  val wireConnectionStateProperty: IPropertyView<String>

  /**
   * These lazy properties are first touched inside init, when _connectionConfigProperties is
   * built. Unparsable text gives null and is ignored; otherwise the duration is applied to
   * TransportSettings.
   */
  private val connectionIdleTimeoutProperty: ConnectionConfigDurationProperty by lazy {
    ConnectionPropertyFactory.createDurationProperty(lifetime, key = TransportSettings.connectionIdleTimeoutName, unit = null) { entry ->
      entry.toKotlinDurationOrNull()?.let { TransportSettings.connectionIdleTimeout(it) }
    }
  }
  private val pingsIntervalProperty: ConnectionConfigDurationProperty by lazy {
    ConnectionPropertyFactory.createDurationProperty(lifetime, key = TransportSettings.pingsIntervalName, unit = null) { entry ->
      entry.toKotlinDurationOrNull()?.let { TransportSettings.pingsInterval(it) }
    }
  }
  private val transportLifetimeTerminationDelayProperty: ConnectionConfigDurationProperty by lazy {
    ConnectionPropertyFactory.createDurationProperty(lifetime, key = TransportSettings.transportLifetimeTerminationDelayName, unit = null) { entry ->
      entry.toKotlinDurationOrNull()?.let { TransportSettings.transportLifetimeTerminationDelay(it) }
    }
  }
  private val _connectionConfigProperties: Array<ConnectionConfigProperty<*>>
  private val uiThreadDelayProcessor: ConnectionWidgetDelayableUiProcessor

  init {
    val service = service<ConnectionConfigurationWidgetService>()
    enabledProperty = Property(service.isEnabled)
    // Each ping integer in milliseconds is turned into display text by delayPresentation.
    pingsDirectProperty = getDirectPings(project).mapIntoUiProperty(lifetime) { delayPresentation(it) }
    pingUiProperty = getUiPings(project).mapIntoUiProperty(lifetime) { delayPresentation(it) }

    delayPingDirectOneSideProperty = Property(Duration.ZERO)
    // This property is edited in milliseconds. Its callback runs onDirectPingDelayChanged only
    // when the entry parses as a duration.
    delayPingDirectProperty = ConnectionPropertyFactory.createDurationProperty(lifetime,
                                                                               key = decryptString(-666264174, -666270582, 109667028691378L.toInt()),
                                                                               unit = DurationUnit.MILLISECONDS) { entry ->
      entry.toKotlinDurationOrNull()?.let {
        onDirectPingDelayChanged(it)
      }
    }
    delayPingUiProperty = ConnectionPropertyFactory.createDurationProperty(lifetime,
                                                                           key = decryptString(-666264175, 666254468, 109667028691378L.toInt()),
                                                                           unit = DurationUnit.MILLISECONDS) { entry ->
      entry.toKotlinDurationOrNull()?.let {
        onUiPingDelayChanged(it)
      }
    }
    pingDelayProperties = arrayOf(delayPingDirectProperty, delayPingUiProperty)

    transportSpeedStateProperty = Property("")

    // With no wire entry for the current client id, an error is logged and the status stays fixed
    // at CLOSED.
    wireConnectionStateProperty = run {
      val wireStorage = getWireStorage()
      val entry = wireStorage.getEntry(ClientSessionsUtil.getCurrentSession(application).clientId)
      if (entry == null) {
        logger.error(decryptString(-666264176, 666252629, 109667028691378L.toInt()))
        Property(ConnectionStatus.CLOSED.toString())
      }
      else {
        // Only entries present at this moment are watched. When one of them connects while the
        // widget is enabled and it has a session, the current one-side delay is applied, because
        // the advise further down fires only when the delay itself changes.
        wireStorage.getAllEntries().forEach { wireEntry ->
          wireEntry.handshake.connectionState.connected.advise(lifetime) { isConnected ->
            if (!isConnected) return@advise
            val isEnabled = service<ConnectionConfigurationWidgetService>().isEnabled
            if (!isEnabled) return@advise
            val connectionManager = wireEntry.handshake.connectionState.connectionManager ?: return@advise
            val session = connectionManager.session ?: return@advise
            session.setDelay(delayPingDirectOneSideProperty.value)
          }
        }
        // Status text follows only the current client's entry: true maps to CONNECTED and false to
        // CLOSED.
        entry.handshake.connectionState.connected.mapIntoUiProperty(lifetime) { isConnected ->
          (if (isConnected) ConnectionStatus.CONNECTED else ConnectionStatus.CLOSED).toString()
        }
      }
    }

    // Order matters here. The processor must exist before a UI ping delay callback can call it.
    // Saved values are applied before the write-back subscriptions exist, so loading them is not
    // copied back into the state through those subscriptions.
    _connectionConfigProperties = arrayOf(connectionIdleTimeoutProperty, pingsIntervalProperty, transportLifetimeTerminationDelayProperty)
    uiThreadDelayProcessor = ConnectionWidgetDelayableUiProcessor(lifetime.coroutineScope)
    applyValuesFromState()
    subscribeStateOnPropertiesChange()

    uiThreadDelayProcessor.launchUiDelaysProcessor()

    // Keeps the service flag equal to the property, whether it was set from the message bus or
    // from the widget.
    enabledProperty.adviseNotNull(lifetime) {
      service<ConnectionConfigurationWidgetService>().isEnabled = it
    }

    // If the current client has no session in wire storage, the change is logged and dropped; it
    // is sent only while the widget is enabled.
    delayPingDirectOneSideProperty.advise(lifetime) {
      val clientSession = getWireStorage().getSession(ClientSessionsUtil.getCurrentSession(application).clientId) ?: run {
        logger.info(decryptString(-1559906020, 1559920563, 73377956351265L.toInt()))
        return@advise
      }
      val isEnabled = service<ConnectionConfigurationWidgetService>().isEnabled
      if (isEnabled) clientSession.session.setDelay(it)
    }
  }

  // wire statistics are refreshed on UI every 1/2 seconds
  fun startWireStatsUpdater(lifetime: Lifetime) {
    // The loop runs in the background and hands each refresh to the UI as a child job. It stops
    // when the lifetime's scope is cancelled and isActive turns false.
    lifetime.launchNonUrgentBackground {
      while (isActive) {
        launchChildOnUi(ConnectionConfigInternalWidgetModelStartWireStatsUpdaterClosure(this@ConnectionConfigInternalWidgetModel))
        delay(500)
      }
    }
  }

  private fun getAllConfigProperties(): Array<ConnectionConfigProperty<*>> = pingDelayProperties + getConnectionConfigProperties()
  /**
   * Only properties not at their default are reset. Because getConnectionConfigProperties is open,
   * a subclass override changes which transport properties take part.
   */
  open fun resetConfiguration() {
    getAllConfigProperties().forEach { if (!it.isDefault()) it.reset() }
  }

  open fun getConnectionConfigProperties(): Array<ConnectionConfigProperty<*>> = _connectionConfigProperties

  /**
   * Every later edit to these five properties is mirrored into the persistent component state.
   */
  private fun subscribeStateOnPropertiesChange() {
    delayPingDirectProperty.updateStatePropertyOnChange(lifetime, getComponentState().delayPingDirect)
    delayPingUiProperty.updateStatePropertyOnChange(lifetime, getComponentState().delayPingUi)

    connectionIdleTimeoutProperty.updateStatePropertyOnChange(lifetime, getComponentState().connectionIdleTimeout)
    pingsIntervalProperty.updateStatePropertyOnChange(lifetime, getComponentState().pingsInterval)

    transportLifetimeTerminationDelayProperty.updateStatePropertyOnChange(lifetime,
                                                                          getComponentState().transportLifetimeTerminationDelay)
  }

  /**
   * Copies each saved value into its widget property as text, together with its saved unit.
   */
  private fun applyValuesFromState() {
    delayPingDirectProperty.applyStateProperty(getComponentState().delayPingDirect)
    delayPingUiProperty.applyStateProperty(getComponentState().delayPingUi)

    connectionIdleTimeoutProperty.applyStateProperty(getComponentState().connectionIdleTimeout)
    pingsIntervalProperty.applyStateProperty(getComponentState().pingsInterval)

    transportLifetimeTerminationDelayProperty.applyStateProperty(getComponentState().transportLifetimeTerminationDelay)
  }

  private fun onDirectPingDelayChanged(newDelay: Duration) {
    // here it is immediately sent to the wirer
    delayPingDirectOneSideProperty.set(newDelay.toTransportDelay())
  }

  /**
   * Unlike the direct delay, nothing is sent to a session here; the processor created in init owns
   * the value.
   */
  private fun onUiPingDelayChanged(newDelay: Duration) {
    uiThreadDelayProcessor.setDelay(newDelay)
  }

  /**
   * At 1000 ms or more, the value is shown in seconds: 1500 becomes 1.5 passed to the format
   * string and padded to 5 characters, and exactly 1000 also takes this branch, as 1.0. Below
   * that, the milliseconds are padded to 4 characters, so 42 becomes "  42" before its suffix.
   */
  private fun delayPresentation(valueMs: Int): String {
    if (valueMs >= 1000) {
      return decryptString(-164295204, 164291915, 89713112611314L.toInt()).format(valueMs / 1000.0).padStart(5) +
             decryptString(-164295206, 164277527, 89713112611314L.toInt())
    }
    return valueMs.toString().padStart(4) + decryptString(-164295203, 164280045, 89713112611314L.toInt())
  }

  protected fun ConnectionConfigDurationProperty.applyStateProperty(property: ConnectionConfigDurationStateProperty) {
    value.set(property.value.toString())
    unit.set(property.unit)
  }

  /**
   * Text that is not a valid long is stored as 0, so "250" saves 250 but "abc" saves 0. The unit
   * is copied unchanged.
   */
  protected fun ConnectionConfigDurationProperty.updateStatePropertyOnChange(lifetime: Lifetime, stateProperty: ConnectionConfigDurationStateProperty) {
    subscribeOnChange(lifetime) {
      stateProperty.value = it.value.toLongOrNull() ?: 0
      stateProperty.unit = it.unit
    }
  }

  companion object {
    /**
     * Indexed cyclically by character position (i % 7) in decodeChars.
     */
    private val CHUNK_MASK = intArrayOf(79, 82, 110, 3, 76, 84, 21)

    /**
     * Holds 256 entries, so any first-character code masked with 0xff has a valid slot.
     */
    private val KEY_OFFSETS = intArrayOf(
      231, 225, 30, 123, 170, 148, 177, 194, 93, 150, 208, 74, 76, 178, 119, 184,
      112, 162, 147, 203, 139, 176, 174, 57, 94, 104, 45, 15, 190, 212, 156, 228,
      51, 53, 202, 173, 77, 126, 9, 117, 146, 253, 234, 210, 246, 241, 199, 31,
      227, 244, 158, 11, 130, 160, 205, 229, 68, 191, 32, 247, 122, 67, 250, 172,
      41, 90, 135, 48, 96, 106, 179, 23, 110, 144, 204, 0, 18, 108, 65, 88,
      17, 99, 87, 143, 198, 113, 44, 236, 58, 111, 78, 213, 81, 157, 161, 217,
      115, 107, 95, 116, 155, 214, 86, 70, 131, 128, 10, 134, 153, 252, 138, 183,
      46, 169, 7, 26, 72, 154, 20, 152, 42, 142, 43, 13, 166, 109, 101, 37,
      62, 114, 6, 129, 207, 50, 125, 226, 132, 60, 255, 248, 63, 211, 159, 163,
      24, 215, 136, 224, 55, 27, 12, 97, 14, 28, 16, 187, 1, 25, 165, 175,
      85, 49, 200, 237, 167, 230, 221, 171, 69, 22, 82, 192, 141, 243, 181, 189,
      36, 133, 3, 220, 209, 29, 59, 91, 61, 39, 254, 197, 120, 19, 40, 216,
      84, 100, 149, 5, 151, 245, 222, 66, 52, 21, 56, 137, 92, 218, 201, 33,
      180, 206, 127, 223, 79, 193, 195, 102, 185, 164, 34, 182, 140, 251, 8, 103,
      188, 118, 196, 71, 35, 64, 124, 121, 98, 105, 219, 186, 168, 47, 38, 54,
      249, 242, 145, 4, 235, 80, 238, 240, 2, 89, 232, 233, 83, 75, 73, 239
    )

    // encoded string literals, unpacked once and decoded on first use
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(27).also { table ->
      val next = unpackStrings("", 8, 36, table, 0)
      // The second run starts at the index returned by the first, so both runs fill the same
      // 27-slot table in order.
      unpackStrings("", 13, 42, table, next)
    }
    /**
     * Parallel cache to encodedStrings: a slot is filled on the first decryptString call for that
     * index and returned directly afterwards.
     */
    private val decodedStrings = arrayOfNulls<String>(27)

    /**
     * Used only as the prefix of the trace message in subscribeOnProxyState.
     */
    private val stateTracePrefix: String = decodeChars("", 19, intArrayOf(39, 127, 62, 111, 73, 101, 118))

    private val logger: Logger = Logger.getInstance(Companion::class.java)

    /**
     * Units offered to the widget; nanoseconds and microseconds are left out.
     */
    val durationUnitValues: List<DurationUnit> = DurationUnit.entries.filter { it != DurationUnit.NANOSECONDS && it != DurationUnit.MICROSECONDS }

    /**
     * Each character is XORed with key xor mask[i % 7], so the mask repeats every seven
     * characters. The result is interned.
     */
    private fun decodeChars(encoded: String, key: Int, mask: IntArray): String {
      val chars = encoded.toCharArray()
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
      }
      return String(chars).intern()
    }

    // each chunk after the first is preceded by a char holding its length
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, table: Array<String?>, startIndex: Int): Int {
      // The first chunk is the first firstLength characters. The character right after a chunk
      // gives the next chunk's length, so with firstLength 3, a length character at position 3
      // holding n makes the next chunk run from 4 to 4 + n. The return value is the next free
      // table slot.
      var index = startIndex
      var start = 0
      var length = firstLength
      while (true) {
        table[index++] = decodeChars(packed.substring(start, start + length), key, CHUNK_MASK)
        start += length
        if (start >= packed.length) return index
        length = packed[start].code
        start++
      }
    }

    private fun decryptString(id: Int, seed: Int, salt: Int): String {
      // The low 16 bits of id xor salt xor 0x7425 select the slot, which must land in 0..26 for
      // both tables.
      val index = (id xor salt xor 0x7425) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The offset comes from the first encoded character's low byte, and the same offset is
      // subtracted from both starting keys.
      val offset = KEY_OFFSETS[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Each key is one byte of seed xor salt minus the offset, wrapped into 0..255; for example,
      // a byte of 10 with an offset of 30 gives -20, which becomes 236.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys. After each character, its key is rotated right
      // by three within a byte and XORed with the decoded character, so every output depends on
      // the ones before it at the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
