/*
 * Serves a remote host's SSH agent requests on the client side. When the app session starts, it
 * registers handlers for identity listing and signing on the session's protocol model and mirrors
 * the forwarding setting into it. Each request goes through
 * configureConnectionWithUserNotification. That method checks the settings, then either reuses
 * saved session parameters or asks the user through a modal dialog. It then builds a connection
 * from the local agent connector supplied by SshConnectionService, or from a lazily created
 * isolated connector loaded with one key file. Connection failures are logged, shown as
 * notifications and answered with an empty identity list or a failure sign result. Log and
 * notification texts come from a companion string table decoded on first use.
 */
package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.split.connection.J.BackendConnection
import com.intellij.ssh.SshConnectionService
import com.intellij.util.application
import com.intellij.util.text.nullize
import com.jcraft.jsch.agentproxy.AgentProxy
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshAgentProxyModel
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.codeWithMe.model.sshAgentProxyModel
import com.jetbrains.rd.framework.createBackgroundScheduler
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import com.jetbrains.thinclient.sshAgentProxy.state.SshAgentForwardingSettings
import com.jetbrains.thinclient.sshAgentProxy.ui.SshAuthRequestDialog
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

@Suppress("UnstableApiUsage")
class SshAgentProxyEndPoint(private val coroutineScope: CoroutineScope) : ClientSessionListener {
  /**
   * Built on first access only, so the ask-pass support and the connector are created only once a
   * request takes the SpecifiedKey branch. The same instance then serves every later request. The
   * directory lambda is handed to createConnector, which decides when to resolve it.
   */
  private val isolatedAgentConnector: IsolatedSshAgentConnector by lazy {
    val support = IsolatedSshAgentConnector.createIdeaAskPassSupport()
    IsolatedSshAgentConnector.createConnector(support) {
      MsysSshAgentBinariesLocator.getMsysSshAgentDirectory().toFile()
    }
  }

  /**
   * Uses the first member of the pair from SshConnectionService's factory as the agent connector
   * and the second only for tracing. When the factory yields null, the user gets an information
   * notification and the caller receives null, which callers turn into an empty or failed answer.
   */
  private fun getSshAgentConnection(): SshAgentConnection? {
    val markers = IsolatedSshAgentConnector.flowMarkers()
    // Long.toInt keeps only the low 32 bits; this value is the key for every decodeString call in
    // this method.
    val key = 119096693131245L.toInt()
    val connectorFromService = SshConnectionService.getInstance().agentProxyConnectorFactory.get()
    if (connectorFromService != null) {

      if (markers == null && logger.isTraceEnabled)
        logger.trace(decodeString(1544992562, -1545004462, key) + connectorFromService.second)

      return SshAgentConnectionOverProxy(AgentProxy(connectorFromService.first))
    }
    else {
      if (markers != null) {
        return null
      }

      if (logger.isDebugEnabled)
        logger.debug(decodeString(1544992561, -1545000905, key), null)

      notify(PlatformFrontendSplitBundle.message(decodeString(1544992560, -1544995169, key)), NotificationType.INFORMATION)
      return null
    }
  }

  /**
   * The handlers run on a background scheduler bound to the session lifetime, so they stay off the
   * UI thread and stop with the session. Because they are registered before enabled is set, they
   * are already in place when the flag is published.
   */
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    val scheduler = createBackgroundScheduler(lifetime, javaClass.name)

    val model = session.protocol.sshAgentProxyModel
    initCallbacks(model, scheduler)

    model.enabled.set(SshAgentForwardingSettings.getInstance().forwardingEnabled)

    // The subscription is tied to a disposable nested in the session lifetime, so it is dropped
    // when the session ends.
    application.getMessageBus().connect(lifetime.createNestedDisposable())
      .subscribe(SshAgentForwardingSettingsListener.TOPIC, SshAgentProxyEndPointAppSessionInitializedClosure(model))
  }

  private fun initCallbacks(model: SshAgentProxyModel, scheduler: IScheduler) {
    // Both requests are dispatched on the given scheduler and forwarded to the private callbacks
    // below.
    model.requestIdentities.set(null, scheduler) { lifetime, arg -> this.requestIdentitiesCallback(lifetime, arg) }
    model.signRequest.set(null, scheduler) { lifetime, arg -> this.signRequestCallback(lifetime, arg) }
  }

  /**
   * Returns null when forwarding is disabled, when the user cancels the dialog, or when the
   * connection cannot be built. Valid saved session params skip the dialog. Otherwise the dialog
   * edits the stored AuthDialogState, or a fresh one, and that state is persisted before the
   * connection is created. The calling scheduler thread is blocked while the dialog is open.
   */
  private fun configureConnectionWithUserNotification(
    operationComment: String,
    requesterProcess: SshRequesterProcessInfo,
  ): SshAgentConnection? {
    val markers = IsolatedSshAgentConnector.flowMarkers()
    val key = 9704377793718L.toInt()

    // Check if forwarding is enabled in settings
    val settings = SshAgentForwardingSettings.getInstance()
    if (!settings.forwardingEnabled) {
      if (markers == null && logger.isTraceEnabled)
        logger.trace(decodeString(2046659695, 2046671431, key))
      return null
    }

    val availableConnection = BackendConnection.Holder.getInstance().getProtocol()
    if (availableConnection == null) {
      if (markers != null || logger.isTraceEnabled)
        logger.trace(decodeString(2046659680, -2046666592, key))
    }

    // This object is mutated in place by the dialog's applyChangesToState. The same instance is
    // then saved and supplies the connection parameters used at the end.
    val currentState =
      settings.lastDialogAuthState ?: AuthDialogState()

    // Check if we have params for this session
    val sessionParams = settings.connectionParams
    // Params saved by an earlier AllowForSession answer are reused only while still valid. For
    // example, SpecifiedKey params whose key file has since been deleted fall through to the
    // dialog again.
    if (sessionParams != null && isConnectionParametersValid(sessionParams)) {
      if (markers == null && logger.isTraceEnabled)
        logger.trace(decodeString(2046659681, -2046675598, key) + sessionParams)
      return createConnectionFromParams(sessionParams)
    }

    val traceEnabled = logger.isTraceEnabled
    if (markers != null) {
      // With markers present no dialog is shown and no access type branch matches
      if (traceEnabled)
        settings.setCurrentSessionParams(currentState.connectionParams)
      throw NoWhenBranchMatchedException()
    }

    // If we don't have session params, show dialog
    if (traceEnabled)
      logger.trace(decodeString(2046659682, -2046674752, key))
    var okWasClicked = false
    // invokeAndWait runs the modal dialog on the UI thread and waits for it to close, so
    // okWasClicked, written inside the lambda, is settled when it is read below.
    application.invokeAndWait {
      val dialogMarkers = IsolatedSshAgentConnector.flowMarkers()
      val requestDialog = SshAuthRequestDialog(coroutineScope, currentState, requesterProcess)
      val exitCode = requestDialog.show()
      okWasClicked = if (dialogMarkers == null) exitCode == Messages.OK else (exitCode and 1) != 0
      if (okWasClicked)
        // Changes are copied into currentState only on acceptance, so a cancelled dialog leaves
        // the stored state untouched.
        requestDialog.applyChangesToState()
    }

    if (!okWasClicked) {
      // user clicked cancel
      if (logger.isDebugEnabled)
        // operationComment prefixes the message, so the log shows which request, identities or
        // sign, was declined.
        logger.debug(operationComment + decodeString(2046659683, -2046683831, key), null)
      return null
    }

    // We have dialog state. Save it in settings for next attempts
    settings.setLastDialogAuthState(currentState)

    // See what user wants
    when (currentState.accessType) {
      // AllowForSession stores the params so the validity check above skips the dialog on later
      // requests. AllowForThisRequest stores nothing, so the next request asks again.
      ProvideAccessType.AllowForSession -> {
        settings.setCurrentSessionParams(currentState.connectionParams)
      }

      ProvideAccessType.AllowForThisRequest -> {
        if (logger.isTraceEnabled)
          logger.trace(decodeString(2046659684, -2046665555, key))
      }
    }

    // Create connection
    return createConnectionFromParams(currentState.connectionParams)
  }

  /**
   * LocalAgent delegates to getSshAgentConnection, while SpecifiedKey reloads the shared isolated
   * connector with one key. In either branch any Throwable becomes a warning log plus an
   * information notification carrying the exception message, or a fallback text when the message
   * is null, and the result is null.
   */
  private fun createConnectionFromParams(connectionParams: ConnectionParams): SshAgentConnection? {
    val markers = IsolatedSshAgentConnector.flowMarkers()
    if (markers != null) {
      return null
    }
    val key = 43177807590070L.toInt()
    return when (connectionParams.forwardingType) {
      ForwardingType.LocalAgent -> {
        try {
          getSshAgentConnection()
        }
        catch (e: Throwable) {
          logger.warn(decodeString(501351013, -501377962, key), e)
          notify(PlatformFrontendSplitBundle.message(decodeString(501351014, -501367668, key),
                                                     e.message ?: decodeString(501351015, 501369950, key)),
                 NotificationType.INFORMATION)
          return null
        }
      }
      ForwardingType.SpecifiedKey -> {
        try {
          val connector = isolatedAgentConnector
          // The lazy connector outlives single requests, so clearing first keeps a key added for
          // an earlier request with another path from being offered alongside the current one.
          connector.clearKeys()
          connector.addSshKey(File(connectionParams.resolvedKeyPath))
          SshAgentConnectionOverProxy(AgentProxy(connector))
        }
        catch (e: Throwable) {
          logger.warn(decodeString(501351032, 501352524, key), e)
          notify(PlatformFrontendSplitBundle.message(decodeString(501351033, 501359840, key),
                                                     e.message ?: decodeString(501351034, -501380503, key)),
                 NotificationType.INFORMATION)
          return null
        }
      }
    }
  }


  /**
   * Builds a notification from a group id and a localized title. Passing null to notify shows it
   * without a project.
   */
  private fun notify(@NlsContexts.NotificationContent message: String, notificationType: NotificationType) {
    val key = 59658320043644L.toInt()
    Notification(decodeString(1224306353, 1224283310, key),
                 PlatformFrontendSplitBundle.message(decodeString(1224306358, 1224287209, key)), message, notificationType)
      .notify(null)
  }

  /**
   * Only SpecifiedKey params are checked; LocalAgent params pass without checks. The key path is
   * filePath unless that is null or blank, in which case autodetectedKeyPath is used. The result
   * is false when no path remains or the file does not exist. For example, a filePath of "  " with
   * an autodetected path to an existing file yields true.
   */
  private fun isConnectionParametersValid(connectionParams: ConnectionParams): Boolean {
    val markers = IsolatedSshAgentConnector.flowMarkers()
    val key = 88284147227563L.toInt()
    if (markers == null && logger.isTraceEnabled)
      logger.trace(decodeString(1094462304, -1094455387, key) + connectionParams)
    // With markers present the answer follows the trace level
    if (markers != null)
      return logger.isTraceEnabled
    if (connectionParams.forwardingType == ForwardingType.SpecifiedKey) {
      // nullize(true) turns a blank string into null, which makes the elvis fall back to the
      // autodetected path.
      val keyPathWillBeUsed = connectionParams.filePath.nullize(true) ?: connectionParams.autodetectedKeyPath
      if (keyPathWillBeUsed == null || keyPathWillBeUsed.isBlank()) {
        if (logger.isTraceEnabled)
          logger.trace(decodeString(1094462307, -1094469636, key) + connectionParams)
        return false
      }
      if (Files.notExists(Path.of(keyPathWillBeUsed))) {
        if (logger.isTraceEnabled) {
          logger.trace(decodeString(1094462317, 1094451952, key) + keyPathWillBeUsed)
        }
        return false
      }
    }

    if (logger.isTraceEnabled)
      logger.trace(decodeString(1094462316, -1094469226, key))

    return true
  }

  /**
   * No connection, a cancelled dialog and an agent error all produce an empty list, so the remote
   * side sees no identities rather than a failed task.
   */
  private fun requestIdentitiesCallback(lifetime: Lifetime, req: RequestIdentitiesArg): RdTask<List<ByteArray?>?> {
    val markers = IsolatedSshAgentConnector.flowMarkers()
    val key = 135188779818972L.toInt()
    if (markers == null && logger.isTraceEnabled)
      logger.trace(decodeString(389213983, -389193078, key))
    if (markers != null)
      return RdTask.fromResult(listOf<ByteArray>())
    val connection = configureConnectionWithUserNotification(decodeString(389213980, -389213437, key), req.requesterProcess)
                     ?: return RdTask.fromResult(listOf<ByteArray>())

    return try {
      RdTask.fromResult(connection.requestIdentities(req))
    }
    catch (e: Throwable) {
      notify(PlatformFrontendSplitBundle.message(decodeString(389213981, -389193119, key),
                                                 e.message ?: decodeString(389213968, -389191933, key)),
             NotificationType.WARNING)
      logger.warn(decodeString(389213986, -389205421, key), e)
      RdTask.fromResult(listOf<ByteArray>())
    }
  }

  /**
   * Mirrors requestIdentitiesCallback, but answers with FailureSignRequestResult whenever no
   * signature can be produced.
   */
  private fun signRequestCallback(lifetime: Lifetime, arg: SignRequestArg): RdTask<SignRequestResult> {
    val markers = IsolatedSshAgentConnector.flowMarkers()
    val key = 92350209243864L.toInt()
    if (markers == null && logger.isTraceEnabled)
      logger.trace(decodeString(-177567195, -177540663, key) + arg)
    if (markers != null)
      return RdTask.fromResult(FailureSignRequestResult())
    val connection = configureConnectionWithUserNotification(decodeString(-177567198, 177542993, key), arg.requesterProcess)
                     ?: return RdTask.fromResult(FailureSignRequestResult())

    return try {
      val result = connection.sign(arg)
      if (markers == null && logger.isTraceEnabled)
        // Reached only when sign returned without throwing.
        logger.trace(decodeString(-177567197, 177542112, key))
      RdTask.fromResult(result)
    }
    catch (e: Throwable) {
      notify(PlatformFrontendSplitBundle.message(decodeString(-177567200, 177565455, key),
                                                 e.message ?: decodeString(-177567212, 177537543, key)),
             NotificationType.WARNING)
      logger.warn(decodeString(-177567199, 177569174, key), e)
      RdTask.fromResult(FailureSignRequestResult())
    }
  }

  /**
   * Declaration order matters here. encodedStrings and decodedStrings must be initialized before
   * notificationGroupId and unknownError call decodeString during class initialization; otherwise
   * decodeString would read an uninitialized array.
   */
  companion object {
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Cache with the same 43 slots as the table; an entry stays null until its string is first
     * decoded.
     */
    private val decodedStrings = arrayOfNulls<String>(43)

    private val notificationGroupId = decodeString(1369453372, 1369455094, 111468655674315L.toInt())

    private val unknownError = decodeString(1369453375, -1369447163, 111468655674315L.toInt())
    private val logger = Logger.getInstance(SshAgentProxyEndPoint::class.java)

    /** Splits both packed blobs into the string table, first with seed 31, then with seed 66. */
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(43)
      // The second blob is written starting at the index returned for the first, so both fill one
      // contiguous table.
      val count = unpackBlob("", 31, strings, 0)
      unpackBlob("", 66, strings, count)
      return strings
    }

    /**
     * Reads length-prefixed segments from [blob] (the first one is 14 characters long),
     * unmasks each of them and stores it into [into] starting at [start]. Returns the next free index.
     */
    private fun unpackBlob(blob: String, seed: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var segmentLength = 14
      // Starting at -1 lets the increment at the top of the loop land on 0 for the first segment.
      // Later increments skip the length character that precedes each following segment.
      var position = -1
      while (true) {
        position++
        val chars = blob.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          // The mask repeats every 7 characters. For example, index 8 gives 8 % 7 = 1, so
          // segmentKey returns 85, and with seed 31 the mask is 31 xor 85 = 74.
          chars[index] = (chars[index].code xor (seed xor segmentKey(index))).toChar()
          index++
        }
        while (index < chars.size)
        into[count++] = String(chars).intern()
        position += segmentLength
        if (position >= blob.length) return count
        // The character right after a segment holds the next segment's length as its code value.
        segmentLength = blob[position].code
      }
    }

    /**
     * Indices with remainder 6 fall into the else branch.
     */
    private fun segmentKey(position: Int): Int = when (position % 7) {
      0 -> 51; 1 -> 85; 2 -> 25; 3 -> 31; 4 -> 8; 5 -> 46
      else -> 85
    }

    /** Maps the first character of an encoded string to the offset subtracted from both key bytes. */
    private fun keyOffset(value: Int): Int = when (value) {
      // The caller masks its input with 0xff, so only 0..255 reach this map; 255 takes the else
      // branch.
      0 -> 108; 1 -> 48; 2 -> 150; 3 -> 125; 4 -> 129; 5 -> 201; 6 -> 241; 7 -> 38
      8 -> 168; 9 -> 224; 10 -> 20; 11 -> 209; 12 -> 239; 13 -> 214; 14 -> 98; 15 -> 212
      16 -> 188; 17 -> 79; 18 -> 133; 19 -> 77; 20 -> 229; 21 -> 82; 22 -> 151; 23 -> 147
      24 -> 35; 25 -> 50; 26 -> 54; 27 -> 148; 28 -> 182; 29 -> 234; 30 -> 177; 31 -> 73
      32 -> 228; 33 -> 176; 34 -> 218; 35 -> 140; 36 -> 55; 37 -> 220; 38 -> 226; 39 -> 88
      40 -> 96; 41 -> 130; 42 -> 46; 43 -> 145; 44 -> 155; 45 -> 21; 46 -> 113; 47 -> 0
      48 -> 178; 49 -> 56; 50 -> 27; 51 -> 70; 52 -> 59; 53 -> 247; 54 -> 167; 55 -> 123
      56 -> 199; 57 -> 71; 58 -> 95; 59 -> 208; 60 -> 238; 61 -> 66; 62 -> 180; 63 -> 134
      64 -> 136; 65 -> 190; 66 -> 122; 67 -> 165; 68 -> 160; 69 -> 23; 70 -> 173; 71 -> 62
      72 -> 4; 73 -> 13; 74 -> 250; 75 -> 86; 76 -> 219; 77 -> 244; 78 -> 189; 79 -> 16
      80 -> 223; 81 -> 6; 82 -> 100; 83 -> 47; 84 -> 138; 85 -> 112; 86 -> 153; 87 -> 161
      88 -> 22; 89 -> 30; 90 -> 162; 91 -> 64; 92 -> 132; 93 -> 158; 94 -> 202; 95 -> 44
      96 -> 92; 97 -> 103; 98 -> 114; 99 -> 69; 100 -> 51; 101 -> 117; 102 -> 197; 103 -> 157
      104 -> 1; 105 -> 120; 106 -> 139; 107 -> 172; 108 -> 115; 109 -> 146; 110 -> 127; 111 -> 18
      112 -> 143; 113 -> 109; 114 -> 149; 115 -> 175; 116 -> 222; 117 -> 45; 118 -> 3; 119 -> 118
      120 -> 60; 121 -> 186; 122 -> 41; 123 -> 192; 124 -> 31; 125 -> 7; 126 -> 179; 127 -> 205
      128 -> 49; 129 -> 227; 130 -> 191; 131 -> 174; 132 -> 99; 133 -> 254; 134 -> 39; 135 -> 76
      136 -> 232; 137 -> 42; 138 -> 5; 139 -> 253; 140 -> 81; 141 -> 94; 142 -> 246; 143 -> 128
      144 -> 14; 145 -> 166; 146 -> 215; 147 -> 111; 148 -> 141; 149 -> 142; 150 -> 235; 151 -> 185
      152 -> 91; 153 -> 169; 154 -> 15; 155 -> 216; 156 -> 154; 157 -> 135; 158 -> 29; 159 -> 170
      160 -> 152; 161 -> 84; 162 -> 9; 163 -> 26; 164 -> 187; 165 -> 57; 166 -> 72; 167 -> 251
      168 -> 236; 169 -> 181; 170 -> 28; 171 -> 221; 172 -> 196; 173 -> 231; 174 -> 53; 175 -> 184
      176 -> 90; 177 -> 255; 178 -> 195; 179 -> 80; 180 -> 65; 181 -> 206; 182 -> 207; 183 -> 78
      184 -> 40; 185 -> 144; 186 -> 32; 187 -> 107; 188 -> 230; 189 -> 203; 190 -> 10; 191 -> 210
      192 -> 171; 193 -> 110; 194 -> 211; 195 -> 24; 196 -> 159; 197 -> 243; 198 -> 87; 199 -> 83
      200 -> 194; 201 -> 137; 202 -> 101; 203 -> 33; 204 -> 249; 205 -> 124; 206 -> 126; 207 -> 85
      208 -> 204; 209 -> 213; 210 -> 93; 211 -> 193; 212 -> 242; 213 -> 74; 214 -> 11; 215 -> 68
      216 -> 37; 217 -> 248; 218 -> 17; 219 -> 245; 220 -> 217; 221 -> 200; 222 -> 240; 223 -> 105
      224 -> 19; 225 -> 43; 226 -> 106; 227 -> 34; 228 -> 119; 229 -> 252; 230 -> 198; 231 -> 89
      232 -> 97; 233 -> 104; 234 -> 225; 235 -> 63; 236 -> 36; 237 -> 121; 238 -> 183; 239 -> 163
      240 -> 75; 241 -> 164; 242 -> 156; 243 -> 12; 244 -> 67; 245 -> 237; 246 -> 58; 247 -> 102
      248 -> 116; 249 -> 52; 250 -> 25; 251 -> 2; 252 -> 233; 253 -> 131; 254 -> 8
      else -> 61
    }

    /** Decodes the table entry selected by [id] and [key], caching the result. */
    private fun decodeString(id: Int, salt: Int, key: Int): String {
      // The low 16 bits of id xor key xor 0x30de select the slot, and the same id and key pair
      // always selects the same cached entry.
      val index = (id xor key xor 0x30de) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The offset is looked up from the low byte of the first encoded character and applied to
        // both parity keys.
        val offset = keyOffset(chars[0].code and 0xff)
        val mixed = salt xor key
        // The even key starts as the low byte of salt xor key and the odd key as its second byte,
        // each reduced by the offset and wrapped into 0..255. For example, a byte of 10 with an
        // offset of 20 gives -10, and adding 256 yields 246.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 within eight bits and then XORed with the character
            // just decoded, so each character depends on all earlier ones of the same parity. For
            // example, a key of 1 rotates to 32 before that XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Storing the result means each entry is decoded at most once per slot. Later calls return
        // the cached string.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
