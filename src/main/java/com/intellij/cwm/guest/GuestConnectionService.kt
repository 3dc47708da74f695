/*
 * Tracks one guest's connection to a shared project session, tells the join link's guest session
 * handler when that guest connects and disconnects, and records usage statistics for both events.
 * start() reads the connection holder, split connection, session id and handler into fields. It
 * then runs the connect notification and the statistics logging on an IO coroutine.
 * reportSessionDuration() depends on those fields, so start() must run first. It takes a snapshot
 * of the duration and guest count and hands the disconnect notification and logging to a
 * background child coroutine. Log messages come from a table of encoded strings that are decoded
 * on demand and cached.
 */
package com.intellij.cwm.guest

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.session.CwmSessionRegistry
import com.intellij.cwm.license.SessionJoinLinkData
import com.intellij.cwm.core.session.ClientMonikerFormatter
import com.intellij.cwm.core.session.GuestSessionHandler
import com.intellij.cwm.plugin.following.FollowMeManager
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.cwm.plugin.join.withExponentialRetry
import com.intellij.cwm.plugin.permissions.CwmSharedPermissionManager
import com.intellij.cwm.plugin.permissions.toStatisticsData
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.util.launchChildBackground
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.impl.ConnectionHolder
import com.intellij.platform.split.connection.impl.CwmWebSocketTransport
import com.intellij.platform.split.connection.impl.client.ClientConnectionHolder
import com.intellij.platform.split.connection.impl.transport.split.SplitConnection
import com.jetbrains.codeWithMe.identity.ClientIdentity
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.connection.ConnectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GuestConnectionService(
  private val projectSession: ClientProjectSession,
  private val coroutineScope: CoroutineScope,
) : LifetimedService() {
  companion object {
    // Per-position keys used when unpacking the string table.
    private val CHUNK_KEYS = intArrayOf(60, 27, 64, 28, 108, 7, 16)

    // Substitution table selected by the first character of an encoded string.
    private val CHAR_SHIFTS = intArrayOf(
      4, 145, 216, 96, 197, 220, 121, 56, 139, 38, 164, 166, 254, 194, 100, 18,
      1, 21, 234, 42, 217, 101, 198, 14, 41, 236, 124, 93, 176, 40, 132, 62,
      161, 184, 206, 201, 252, 68, 153, 99, 185, 159, 186, 135, 215, 150, 80, 245,
      221, 134, 131, 187, 15, 218, 251, 53, 243, 94, 248, 242, 239, 173, 37, 74,
      170, 51, 162, 188, 255, 112, 48, 58, 59, 229, 89, 246, 232, 224, 55, 13,
      228, 126, 57, 71, 3, 247, 196, 212, 200, 105, 125, 147, 163, 104, 204, 209,
      86, 10, 52, 167, 142, 144, 177, 171, 87, 152, 181, 88, 77, 107, 133, 6,
      225, 129, 203, 214, 151, 33, 157, 136, 230, 172, 141, 190, 85, 226, 36, 7,
      175, 54, 205, 91, 2, 222, 174, 90, 117, 149, 5, 128, 50, 114, 81, 44,
      210, 148, 16, 169, 143, 22, 35, 70, 180, 47, 137, 72, 115, 46, 240, 11,
      191, 9, 64, 65, 23, 211, 108, 17, 189, 98, 113, 250, 223, 140, 122, 219,
      30, 26, 60, 241, 179, 119, 193, 238, 0, 155, 45, 160, 102, 28, 168, 31,
      237, 66, 76, 110, 213, 106, 61, 69, 78, 208, 116, 249, 138, 244, 8, 195,
      67, 32, 182, 123, 92, 253, 84, 235, 227, 25, 146, 29, 19, 39, 20, 118,
      192, 199, 75, 158, 12, 233, 49, 165, 83, 34, 43, 183, 27, 73, 120, 202,
      207, 130, 82, 109, 79, 154, 97, 95, 127, 24, 63, 178, 156, 111, 231, 103)

    /**
     * Filled once in the companion's init. Slots are addressed by the index that decodeString
     * computes.
     */
    private val encodedStrings: Array<String?>

    init {
      // Both tables hold 17 entries. The second unpack starts at the count the first one returns,
      // so the two batches fill consecutive slots.
      val strings = arrayOfNulls<String>(17)
      val count = unpackStrings("", 14, 30, strings, 0)
      unpackStrings("", 71, 13, strings, count)
      encodedStrings = strings
    }

    /**
     * Cache that runs parallel to encodedStrings. A null slot means that entry has not been
     * decoded yet.
     */
    private val decodedStrings = arrayOfNulls<String>(17)

    private val logger: Logger = Logger.getInstance(GuestConnectionService::class.java)

    // Splits length-prefixed chunks out of a packed string and XORs each chunk with the position keys.
    private fun unpackStrings(packed: String, firstLength: Int, base: Int, target: Array<String?>, offset: Int): Int {
      // count is the next free slot in target. It is returned so a later call can carry on from
      // it.
      var count = offset
      var position = 0
      var chunkLength = firstLength
      // Only the first chunk's length comes from firstLength. Each later chunk's length is read
      // from the single character in front of it, and that character is skipped.
      while (true) {
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        for (i in chars.indices) {
          // Each character's key is base XOR a position key that repeats every 7 characters. For
          // example, at index 8 with base 30 it uses CHUNK_KEYS[1] = 27, so the key is 30 xor 27 =
          // 5.
          chars[i] = (chars[i].code xor (base xor CHUNK_KEYS[i % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        position += chunkLength
        if (position >= packed.length) return count
        chunkLength = packed[position].code
        position++
      }
    }

    // Decodes an entry of the string table once and caches the result.
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // Masking keeps the slot within 0..65535. The caller's index and seed must still map into
      // the 17-entry tables, or the array access throws.
      val slot = (index xor seed xor 0xffff9e3a.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the first encoded character selects the shift that is subtracted from both
      // starting keys.
      val shift = CHAR_SHIFTS[chars[0].code and 0xff]
      val mixed = key xor seed
      // Even positions start from the low byte of key xor seed, and odd positions start from the
      // next byte. A negative result wraps into 0..255. For example, a low byte of 10 with a shift
      // of 20 gives -10, which becomes 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Each stream's key is rotated right by 3 within 8 bits and then mixed with the
          // character just decoded. This means characters have to be decoded strictly in order.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // The decoded text is stored in the slot, so later calls with the same arguments return it
      // straight away.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  /**
   * Set in start(). logGuestConnected and handleDisconnect read it later, and both use !! or a
   * null check on it.
   */
  var clientConnection: SplitConnection? = null

  /**
   * Captured in start(). reportSessionDuration dereferences it with !!, so calling that before
   * start() throws.
   */
  private var connectionHolder: ConnectionHolder? = null

  private var currentSessionId: String? = null
  private var guestSessionHandler: GuestSessionHandler? = null

  /**
   * Begins at construction time and is reset inside start's coroutine. A duration reported before
   * that coroutine runs is measured from construction instead.
   */
  private var connectionStartMillis: Long = System.currentTimeMillis()

  fun start() {
    val connectionManager = CwmSessionRegistry.getInstance(projectSession.project).getProjectContext()
    val guestConnection = connectionManager.getClientConnections().getForClient(projectSession.clientId)
    val joinLinkManager = BackendJoinLinkManager.getInstance(projectSession.project)
    currentSessionId = joinLinkManager.currentSessionId
    connectionHolder = guestConnection.getConnectionSlot().getHolder()
    clientConnection = connectionHolder?.getSplitConnection()

    val joinLinkData = joinLinkManager.joinLinkData
    // A handler exists only when the join link data is SessionJoinLinkData. Otherwise both notify
    // methods return early.
    guestSessionHandler = (joinLinkData as? SessionJoinLinkData)?.getJoinInfo()?.getGuestSessionHandler()
    // Outside source runs and integration tests, a missing handler is logged as an error. start()
    // still goes on to launch the connect work.
    if (guestSessionHandler == null &&
        !PluginManagerCore.isRunningFromSources() &&
        !ApplicationManagerEx.isInIntegrationTest()
        )
    {
      logger.error(decodeString(2017277738, 2017272402, 87396272220434L.toInt()))
    }

    // handleConnect catches all of its own failures, so logGuestConnected still runs after a
    // failed notification.
    coroutineScope.launch(Dispatchers.IO) {
      connectionStartMillis = System.currentTimeMillis()
      handleConnect(connectionManager)
      logGuestConnected()
    }
  }

  fun reportSessionDuration() {
    val connectionManager = CwmSessionRegistry.getInstance(projectSession.project).getProjectContext()
    // The connection-kind text is chosen by whether the holder's current status value is a
    // CwmWebSocketTransport. It is passed on as the disconnect reason.
    val cwmConnectionKind = if (connectionHolder!!.getStatus().value is CwmWebSocketTransport)
        decodeString(1903647322, -1903632072, 127421186098275L.toInt())
    else
        decodeString(1903647325, -1903656089, 127421186098275L.toInt())
    // The duration, guest count and user model are captured now, at call time, rather than when
    // the background coroutine runs.
    val sessionLengthMillis = System.currentTimeMillis() - connectionStartMillis
    val currentGuests = projectSession.project.service<ClientInfoService>().getGuestCount()
    val userModel = FollowMeManager.getInstance(projectSession.project).getUser(projectSession.clientId)
    val currentSessionId = currentSessionId

    // Without a session id, neither the handler notification nor the disconnect statistics are
    // sent.
    if (currentSessionId == null) {
      logger.error(decodeString(1903647324, -1903655403, 127421186098275L.toInt()))
      return
    }

    coroutineScope.launchChildBackground {
      handleDisconnect(connectionManager, sessionLengthMillis, cwmConnectionKind)
      logGuestDisconnected(sessionLengthMillis, currentGuests, userModel, currentSessionId)
    }
  }

  /**
   * Resolves the holder and connection again from the connection manager instead of using the
   * fields that start() stored.
   */
  private suspend fun handleConnect(connectionManager: ConnectionManager) {
    try {
      val guestConnection = connectionManager.getClientConnections().getForClient(projectSession.clientId)
      val holder = guestConnection.getConnectionSlot().getHolder()
      val connection = holder.getSplitConnection()
      if (connection == null) {
        logger.error(decodeString(1476054968, 1476041037, 47762855252363L.toInt()))
        return
      }
      // The moniker and user subject become null when the holder is not a ClientConnectionHolder
      // or its identity is not a ClientIdentity. They are still passed along as null.
      val clientIdentity = (holder as? ClientConnectionHolder)?.getDetails()?.getIdentity() as? ClientIdentity
      val clientMoniker = clientIdentity?.let { ClientMonikerFormatter.format(it) }
      val connectedUserSubject = clientIdentity?.getUserSubject()
      val connectionHandle = connectionManager.getConnectionHandle(connection)
      notifyConnected(
        transportType = connection.getTransportType(),
        clientAnonymizedInstallId = connectionHandle.getAnonymizedInstallId(),
        connectedClientMoniker = clientMoniker,
        connectedUserSubject = connectedUserSubject
      )
    }
    catch (t: Throwable) {
      // Any Throwable from lookup or notification is logged as a warning, with its message
      // appended, and is not rethrown.
      logger.warn(decodeString(1476054971, -1476052836, 47762855252363L.toInt()) + t.message, t)
    }
  }

  private suspend fun notifyConnected(
    transportType: TransportType,
    clientAnonymizedInstallId: String?,
    connectedClientMoniker: String?,
    connectedUserSubject: String?,
  ) {
    // Shares the guard in start(): with no handler, the connection event is dropped, and it is
    // logged only outside source runs and integration tests.
    if (guestSessionHandler == null) {
      if (!PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest())
        logger.error(decodeString(-960227697, 960210508, 98209682393275L.toInt()))
      return
    }

    // The handler call runs inside withExponentialRetry. Anything that escapes it reaches the
    // catch in handleConnect.
    withExponentialRetry(2.0, 3) {
      guestSessionHandler!!.onClientConnected(
        transportType.convert(),
        clientAnonymizedInstallId,
        connectedClientMoniker,
        connectedUserSubject
      )
    }
  }

  private fun logGuestConnected() {
    try {
      // The guest count is read from ClientSessionsManager at logging time, so it includes this
      // guest once its session is registered.
      val guestCount = ClientSessionsManager.getProjectSessions(projectSession.project, ClientKind.GUEST).size
      val clientPermissionModel =
        CwmSharedPermissionManager.getInstance(projectSession.project).getClientPermissionModel(projectSession)
      // The session id is re-read from the join link manager. If it is null, the !! throws, and
      // the catch below turns that into a warning.
      val sessionId = BackendJoinLinkManager.getInstance(projectSession.project).currentSessionId!!
      CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCwmGuestConnected(
        sessionId,
        projectSession.clientId,
        guestCount,
        clientPermissionModel.toStatisticsData(),
        clientConnection!!.getTransportType(),
        AppMode.isRemoteDevHost())
    }
    catch (t: Throwable) {
      logger.warn(decodeString(-2005448050, -2005444399, 52503685682360L.toInt()) + t.message, t)
    }
  }

  private suspend fun handleDisconnect(connectionManager: ConnectionManager, clientConnectionDurationInMillis: Long, disconnectReason: String?) {
    try {
      // Uses the connection and holder captured in start(), so a disconnect is reported against
      // the connection that was current then.
      val connection = clientConnection
      if (connection == null) {
        logger.error(decodeString(-392603968, 392610622, 39260688664828L.toInt()))
        return
      }
      val clientIdentity = (connectionHolder as? ClientConnectionHolder)?.getDetails()?.getIdentity() as? ClientIdentity
      val clientMoniker = clientIdentity?.let { ClientMonikerFormatter.format(it) }
      val disconnectedUserSubject = clientIdentity?.getUserSubject()
      val clientConnectionHandle = connectionManager.getConnectionHandle(connection)

      notifyDisconnected(
        transportType = connection.getTransportType(),
        clientAnonymizedInstallId = clientConnectionHandle.getAnonymizedInstallId(),
        clientConnectionDurationInMillis = clientConnectionDurationInMillis,
        disconnectedClientMoniker = clientMoniker,
        disconnectReason = disconnectReason,
        disconnectedUserSubject = disconnectedUserSubject
      )
    }
    catch (t: Throwable) {
      logger.warn(decodeString(-392603967, -392594161, 39260688664828L.toInt()) + t.message, t)
    }
  }

  private fun logGuestDisconnected(
    clientConnectionDurationInMillis: Long,
    currentGuests: Int,
    user: RdUserModel,
    sessionId: String,
  ) {
    try {
      // Integer division truncates toward zero. For example, 119999 ms gives 119 seconds, which
      // gives 1 minute.
      val userTimeInMins = (clientConnectionDurationInMillis / 1000 / 60).toInt()
      CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCwmGuestDisconnected(
        sessionId,
        ClientId(user.userId.clientIdValue),
        currentGuests,
        userTimeInMins)
    }
    catch (t: Throwable) {
      logger.warn(decodeString(2016688499, -2016693574, 91639700498244L.toInt()) + t.message, t)
    }
  }

  private suspend fun notifyDisconnected(
    transportType: TransportType,
    clientAnonymizedInstallId: String?,
    clientConnectionDurationInMillis: Long,
    disconnectedClientMoniker: String?,
    disconnectReason: String?,
    disconnectedUserSubject: String?,
  ) {
    // Same guard as notifyConnected: the disconnect event is dropped when no handler was found in
    // start().
    if (guestSessionHandler == null) {
      if (!PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest())
        logger.error(decodeString(684368979, 684363766, 107837354490470L.toInt()))
      return
    }

    // Same retry wrapper as the connect path. Failures that escape it reach handleDisconnect's
    // catch and are logged as warnings.
    withExponentialRetry(2.0, 3) {
      guestSessionHandler!!.onClientDisconnected(
        transportType.convert(),
        clientConnectionDurationInMillis,
        disconnectReason,
        clientAnonymizedInstallId,
        disconnectedClientMoniker,
        disconnectedUserSubject
      )
    }
  }

}
