/*
 * Builds a diagnostics zip of backend logs and sends it to a requesting client. Logs from
 * connected remote clients can be added to the same zip. `getLogsFromBackend` asks a non-owner
 * session for consent, collects the logs through `collectLogsBackend`, streams the temp zip
 * through a `FileTransmissionService` and deletes it once the transfer ends. Client logs are
 * gathered concurrently, one request per distinct remote app session, and `archiveUserLogs` merges
 * each into the zip under a unique folder prefix. Literal text is stored in packed tables and
 * decoded lazily through `decodePacked`, which caches each result by slot.
 */
@file:JvmName("BackendDiagnosticsUtilKt")

package com.jetbrains.rdserver.diagnostics

import com.intellij.CommonBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.IdeBundle
import com.intellij.idea.AppMode
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.mapConcurrent
import com.intellij.platform.util.progress.reportProgress
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.remoteDev.util.addAllFromZip
import com.intellij.util.application
import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.diagnostics.deleteTempDirectory
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService
import com.jetbrains.rd.platform.codeWithMe.diagnostics.LogTransmissionException
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.rdserver.SplitBackendBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

// Substitution table that picks the start key of a packed string from its first char.
private val STRING_SEEDS = intArrayOf(
    113, 226, 63, 211, 140, 105, 41, 170, 15, 8, 69, 97, 225, 182, 255, 99,
    222, 84, 61, 30, 76, 148, 242, 23, 92, 119, 14, 194, 111, 217, 155, 40,
    42, 109, 47, 89, 174, 171, 56, 75, 158, 136, 141, 253, 9, 179, 3, 213,
    214, 5, 254, 78, 160, 238, 165, 133, 21, 7, 163, 168, 55, 104, 59, 175,
    209, 96, 65, 246, 177, 48, 117, 46, 17, 28, 138, 71, 110, 181, 153, 54,
    26, 230, 116, 251, 36, 169, 252, 52, 234, 180, 107, 125, 241, 193, 62, 164,
    37, 66, 43, 203, 83, 72, 235, 82, 210, 208, 178, 131, 249, 112, 57, 201,
    122, 185, 124, 94, 134, 218, 12, 132, 0, 224, 149, 20, 80, 77, 250, 215,
    212, 146, 206, 200, 161, 120, 86, 199, 27, 50, 67, 191, 81, 237, 135, 248,
    183, 87, 106, 152, 10, 243, 156, 4, 38, 90, 19, 192, 147, 189, 79, 101,
    245, 31, 16, 129, 233, 220, 244, 100, 108, 187, 173, 53, 150, 172, 73, 51,
    142, 227, 88, 70, 229, 123, 95, 128, 60, 159, 166, 205, 190, 98, 91, 74,
    154, 236, 102, 197, 196, 240, 247, 58, 34, 219, 22, 29, 44, 130, 121, 202,
    143, 64, 49, 114, 18, 232, 204, 103, 184, 35, 207, 85, 45, 223, 1, 145,
    198, 195, 216, 115, 221, 25, 118, 33, 127, 162, 151, 137, 68, 176, 2, 32,
    13, 39, 139, 228, 239, 167, 186, 93, 144, 157, 24, 126, 6, 231, 188, 11,
)

// Packed strings of this file; each one is decoded on first use.
private val packedStrings: Array<String?> =
    unpackStrings(24, intArrayOf(121, 83, 59, 103, 67, 42, 73), Triple("", '"', 77), Triple("", ' ', 33))
/**
 * Result cache parallel to `packedStrings`; a slot stays null until `decodeString` first resolves
 * it.
 */
private val decodedStrings = arrayOfNulls<String>(24)

/**
 * Shared by the other diagnostics code in this package, so all of it logs under the
 * `BackendDiagnosticsHost` category.
 */
internal val logger: Logger = Logger.getInstance(BackendDiagnosticsHost::class.java)

// Packed strings of the log collection dialog, unpacked when the dialog is first needed.
private object AskDialogStrings {
    // Has 256 entries, so any low byte of a packed string's first char is a valid index.
    private val seeds = intArrayOf(
        19, 147, 111, 92, 157, 185, 109, 191, 166, 125, 241, 212, 30, 163, 80, 110,
        173, 8, 134, 151, 206, 78, 82, 160, 121, 236, 32, 73, 63, 128, 201, 248,
        96, 10, 220, 79, 243, 213, 72, 57, 235, 222, 2, 233, 153, 139, 4, 55,
        132, 83, 123, 9, 238, 131, 28, 102, 31, 226, 250, 200, 207, 120, 140, 27,
        216, 231, 242, 60, 90, 12, 53, 17, 0, 143, 245, 251, 179, 93, 86, 215,
        54, 108, 149, 246, 210, 234, 116, 168, 59, 98, 232, 144, 24, 227, 119, 176,
        193, 150, 225, 40, 38, 187, 237, 208, 174, 127, 240, 175, 138, 170, 16, 221,
        130, 247, 106, 203, 148, 228, 48, 52, 190, 101, 62, 194, 84, 107, 50, 223,
        94, 44, 152, 118, 100, 71, 156, 239, 219, 103, 205, 167, 11, 76, 77, 99,
        95, 211, 70, 217, 196, 49, 34, 135, 66, 3, 142, 155, 117, 69, 162, 42,
        65, 39, 172, 21, 104, 186, 1, 89, 154, 87, 112, 37, 164, 47, 184, 81,
        41, 180, 209, 189, 25, 56, 75, 169, 126, 124, 141, 159, 249, 244, 85, 91,
        115, 36, 15, 197, 178, 51, 182, 122, 254, 165, 23, 214, 26, 20, 255, 171,
        61, 137, 158, 133, 5, 35, 43, 183, 218, 46, 145, 177, 229, 146, 45, 230,
        33, 29, 74, 7, 88, 105, 198, 195, 6, 64, 136, 252, 97, 13, 68, 14,
        253, 202, 204, 224, 199, 161, 114, 188, 58, 18, 22, 67, 129, 181, 192, 113,
    )
    // Two sources yield the five chunks; they fill slots 0 to 4 in order.
    private val packed: Array<String?> =
        unpackStrings(5, intArrayOf(119, 91, 38, 43, 122, 71, 6), Triple("", '/', 118), Triple("", '\u0018', 62))
    private val decoded = arrayOfNulls<String>(5)

    // Truncates `methodKey` to Int and applies this table's own slot salt, so slot keys are not
    // interchangeable with `decodeString`.
    fun decode(slotKey: Int, cipherKey: Int, methodKey: Long): String =
        decodePacked(packed, decoded, seeds, 0xb45, slotKey, cipherKey, methodKey.toInt())
}

// Splits each source into chunks (the first length is given, every next one is the char after a chunk)
// and removes the per-chunk XOR mask.
private fun unpackStrings(count: Int, masks: IntArray, vararg sources: Triple<String, Char, Int>): Array<String?> {
    // The size must cover the chunk total of all sources, because `next` keeps counting across
    // sources and is never bounds-checked.
    val strings = arrayOfNulls<String>(count)
    var next = 0
    for ((data, firstLength, key) in sources) {
        var position = 0
        var length = firstLength.code
        // For example, with a first length of 3, chars 0 to 2 form chunk one. Char 3 then gives
        // the next length L, and chars 4 to 3+L form the next chunk. The loop stops once position
        // reaches the end of the data.
        while (true) {
            strings[next++] = unmaskChunk(data.substring(position, position + length), key, masks)
            position += length
            if (position >= data.length) break
            length = data[position].code
            position++
        }
    }
    return strings
}

private fun unmaskChunk(chunk: String, key: Int, masks: IntArray): String {
    val chars = chunk.toCharArray()
    var index = 0
    do {
        // The mask cycles every seven chars and is combined with the per-source key, so equal
        // plain chars at different positions encode differently.
        chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
        index++
    } while (index < chars.size)
    // Interning lets repeated texts share one instance.
    return String(chars).intern()
}

// Decodes the packed string selected by the keys, caching the result.
private fun decodePacked(
    packed: Array<String?>,
    decoded: Array<String?>,
    seeds: IntArray,
    slotSalt: Int,
    slotKey: Int,
    cipherKey: Int,
    methodKey: Int,
): String {
    // XOR of the two keys and the salt, kept to 16 bits; the result must fall inside the packed
    // array.
    val slot = (slotKey xor methodKey xor slotSalt) and 0xffff
    if (decoded[slot] == null) {
        val chars = packed[slot]!!.toCharArray()
        // The seed comes from the still-encoded first char, before any char is changed.
        val seed = seeds[chars[0].code and 0xff]
        val mixedKey = cipherKey xor methodKey
        // Even and odd positions use separate starting keys, taken from the low and second bytes
        // of the mixed key. For example, a low byte of 16 with seed 32 gives -16, which wraps to
        // 240.
        var evenKey = (mixedKey and 0xff) - seed
        if (evenKey < 0) {
            evenKey += 256
        }
        var oddKey = ((mixedKey and 0xffff) ushr 8) - seed
        if (oddKey < 0) {
            oddKey += 256
        }
        // Each key is rotated right by 3 within a byte and XORed with the char just decoded. Every
        // char therefore depends on earlier chars of the same parity, and the pass must run from
        // the start.
        for (index in chars.indices) {
            if (index % 2 == 0) {
                chars[index] = (chars[index].code xor evenKey).toChar()
                evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[index].code) and 0xff
            } else {
                chars[index] = (chars[index].code xor oddKey).toChar()
                oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[index].code) and 0xff
            }
        }
        // The decoded text is cached, so later calls with the same slot skip the whole pass.
        decoded[slot] = String(chars).intern()
    }
    // Not null here, because the branch above fills an empty slot.
    return decoded[slot]!!
}

/**
 * Resolves this file's packed table using the file-level seeds and salt 0x230.
 */
private fun decodeString(slotKey: Int, cipherKey: Int, methodKey: Long): String =
    decodePacked(packedStrings, decodedStrings, STRING_SEEDS, 0x230, slotKey, cipherKey, methodKey.toInt())

/**
 * Returns a temp zip that the caller owns. `getLogsFromBackend` deletes it after sending.
 * Client-log collection is cancellable, but building the zip is not, so a started archive is not
 * left half written.
 */
suspend fun collectLogsBackend(project: Project?, collectClientLogs: Boolean): File {
    val stringKey = 35733242986192L
    val userLogs = if (collectClientLogs) {
        withProgress(project, IdeBundle.message(decodeString(-884853570 - 63454, -884984640 + 53549, stringKey)), true) {
            collectClientLogs()
        }
    } else {
        emptyList()
    }

    // Chooses between two zip name prefixes depending on whether this process runs as a
    // remote-development host.
    val obfuscate = AppMode.isRemoteDevHost()

    val zipName = if (obfuscate) decodeString(-884853570 - 63452, 884984640 - 61760, stringKey)
    else decodeString(-884853570 - 63451, 884984640 - 52665, stringKey)
    // A current-time stamp appended to the prefix, making successive archives distinct.
    val now = SimpleDateFormat(decodeString(-884853570 - 63450, -884984640 + 54297, stringKey)).format(Date())

    // The third argument asks for deletion on JVM exit if nothing removes the file earlier.
    val zippedLogsFile = FileUtil.createTempFile(
        zipName + decodeString(-884853570 - 63449, -884984640 + 52283, stringKey) + now,
        decodeString(-884853570 - 63448, 884853570 + 47732, stringKey),
        true
    )

    // Zipping runs on the IO dispatcher through a closure that receives the project, the target
    // file and the collected client logs.
    withProgress(project, IdeBundle.message(decodeString(-884853570 - 63446, -884853570 - 61899, stringKey)), false) {
        withContext(Dispatchers.IO, BackendDiagnosticsUtilCollectLogsBackendClosure(project, zippedLogsFile, userLogs))
    }

    return zippedLogsFile
}

/**
 * With no project there is no progress UI; the action runs in a plain coroutine scope, and `title`
 * and `cancellable` are ignored.
 */
internal suspend fun <T> withProgress(
    project: Project?,
    title: String,
    cancellable: Boolean,
    action: suspend CoroutineScope.() -> T,
): T =
    if (project == null) coroutineScope(action)
    else withBackgroundProgress(project, title, cancellable, action)

/**
 * Each triple holds an optional extracted directory, a display name and an optional error; either,
 * both or neither of directory and error may be present.
 */
internal fun archiveUserLogs(
    userLogs: List<Triple<File?, String, String?>>,
    prefixGenerator: UniqueNameGenerator,
    compressor: Compressor.Zip
) {
    val stringKey = 96457451323263L
    for ((logsDir, logsName, error) in userLogs) {
        // The sanitized name is made unique, so two clients with the same name get separate
        // folders in the zip.
        val prefix = prefixGenerator.generateUniqueName(FileUtil.sanitizeFileName(logsName))
        logsDir?.let {
            // Contents are copied before the temp directory is deleted; swapping these steps would
            // lose the logs.
            compressor.addAllFromZip(logsDir.toPath(), prefix)
            deleteTempDirectory(logsDir.toPath())
        }
        // A failed client is only logged, so one bad client does not stop the others from being
        // archived.
        error?.let {
            logger.error(decodeString(1075822560 - 33439, -1075822560 + 37903, stringKey) + logsName +
                         decodeString(1075822560 - 33440, 1075822560 - 35700, stringKey) + error)
        }
    }
}

/**
 * Reads the fingerprints stored at the manager's project fingerprint path and keeps only their
 * values.
 */
fun getFingerprints(): FingerprintsData {
    val fingerprintJsonManager = FingerprintJsonManager()
    val fingerprints =
        fingerprintJsonManager.getFingerprints(fingerprintJsonManager.projectFingerprintFilePath, true)
    return FingerprintsData(fingerprints.map { it.fingerprint })
}

/**
 * Returns null when the user declines or anything throws. Otherwise it returns the name and UUID
 * under which the zip is being sent, without waiting for the transfer to finish.
 */
suspend fun getLogsFromBackend(projectId: RdProjectId?, session: ClientAppSession): LogFileData? {
    val stringKey = 98007986365882L
    logger.info(decodeString(1127595210 + 43728, 1127595210 + 31694, stringKey))

    if (!askForLogCollection(projectId, session, session.name)) return null

    try {
        val project = projectId?.toProject()
        val file = collectLogsBackend(project, true)

        // The transmission service is obtained for this session on the EDT.
        val host: FileTransmissionService =
            withContext(Dispatchers.EDT, BackendDiagnosticsUtilGetLogsFromBackendTransmissionHostClosure(session))
        // A random UUID, echoed in the result, lets the receiver match the incoming file to this
        // request.
        val fileTransmissionRequest =
            FileTransmissionRequest(decodeString(1127595210 + 43729, 1127595210 + 47898, stringKey), UUID.randomUUID())
        // The handler runs whether the send succeeds or fails, so the temp zip is removed either
        // way.
        host.sendFileAsync(file, fileTransmissionRequest).handleAsync { _, _ -> deleteTempDirectory(file.toPath()) }
        return LogFileData(fileTransmissionRequest.name, fileTransmissionRequest.uuid)
    } catch (t: Throwable) {
        logger.warn(decodeString(1127595210 + 43727, -1127595210 - 40393, stringKey), t)
        return null
    }
}

/**
 * Owners are never asked. Other sessions see a warning dialog on the EDT under the local client
 * id, which names the requesting client and shows the log path.
 */
internal suspend fun askForLogCollection(
    projectId: RdProjectId?,
    session: ClientAppSession,
    clientDescription: String,
): Boolean = when {
    session.isOwner -> true
    else -> withContext(Dispatchers.EDT + ClientId.localId.asContextElement()) {
        writeIntentReadAction {
            val stringKey = 87231605922961L
            val project = projectId?.toProject()
            val logPath = PathManager.getLogPath()
            val text = SplitBackendBundle.message(
                AskDialogStrings.decode(820104990 + 34999, 820104990 + 39484, stringKey), clientDescription, logPath)
            val title = PlatformSplitBundle.message(AskDialogStrings.decode(820104990 + 35001, 820104990 + 19951, stringKey))
            val btnText = SplitBackendBundle.message(AskDialogStrings.decode(820104990 + 34994, 820104990 + 32366, stringKey))
            val answer = Messages.showOkCancelDialog(
                project,
                text,
                title,
                btnText,
                CommonBundle.getCancelButtonText(),
                Messages.getWarningIcon()
            )
            // Only the OK button counts as consent; Cancel or closing the dialog yields false.
            answer == Messages.OK
        }
    }
}

/**
 * Returns one triple per remote client: extracted log directory, client name and error.
 */
private suspend fun collectClientLogs(): List<Triple<File?, String, String?>> {
    val appSession = ClientSessionsUtil.getCurrentSession(application)
    // When the current session is itself remote, its own client id is filtered out so it is not
    // asked for its own logs.
    val hostSessionClientId = if (appSession.isRemote) appSession.clientId else null

    val projectSessions = appSession.projectSessions
        .flatMap { projectSession -> ClientSessionsManager.getProjectSessions(projectSession.project, ClientKind.REMOTE) }
        .filter { projectSession -> projectSession.clientId != hostSessionClientId }

    // A client present in several projects appears once per project session; `distinct` fetches
    // its logs only once.
    val clientSessions = projectSessions.map { projectSession -> projectSession.appSession }.distinct()
    // Progress is sized by the client count, and requests run concurrently.
    return reportProgress(clientSessions.size) { reporter ->
        clientSessions.mapConcurrent(action = BackendDiagnosticsUtilCollectClientLogsClosure(reporter))
    }.toList()
}

/**
 * Throws `LogTransmissionException` when the client's host returns no log. Otherwise the transfer
 * runs as an indeterminate progress step with the log, client name and session.
 */
internal suspend fun getLogsFromClient(session: ClientAppSession): File? {
    val stringKey = 81135527062029L
    val host = BackendDiagnosticsHost.getInstance(session)
    val clientName = session.name
    val log = host.getLog()
        ?: throw LogTransmissionException(decodeString(-700175940 + 48748, 700175940 - 26197, stringKey))
    return indeterminateStep(
        IdeBundle.message(decodeString(-700175940 + 48751, -700175940 + 30854, stringKey)),
        BackendDiagnosticsUtilGetLogsFromClientClosure(log, clientName, session)
    )
}
