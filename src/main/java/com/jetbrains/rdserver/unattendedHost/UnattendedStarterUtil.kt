/*
 * Prepares and starts a host in unattended remote-development mode. premain has to run before
 * start: it settles a new-UI flag from a property or from a file check in the config directory,
 * overrides the session UI when the flag differs from the current one, and records that in
 * needsToStoreNewUiInStart, which start later reads. start applies initial settings, parses port
 * and listen-address options, registers restart arguments and initialises the connection inside a
 * telemetry span. Every literal string is fetched through decryptString, which decodes a table
 * entry once and caches it.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectionHelper
import com.jetbrains.rdserver.ports.ExplicitPort
import com.jetbrains.rdserver.ports.PortSpec
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.nio.file.Files
import java.util.concurrent.CancellationException

object UnattendedStarterUtil {
  private val logger: Logger = Logger.getInstance(UnattendedStarterUtil::class.java)

  @JvmField
  internal var needsToStoreNewUiInStart = false

  internal fun premain() {
    // The key goes whole to resolveMethod, but is cut to Int for every decryptString call.
    val stringKey = 113200819327495L
    // the property is read through a reflectively resolved method
    val propertyArguments = ReflectionHelper.packArguments(decryptString(-1633656480 - 37508, 1633656480 + 56904, stringKey.toInt()))
    val propertyGetter = ReflectionHelper.resolveMethod(-3395022300929470040L, stringKey)
    val propertyValue = try {
      // A null receiver means a static method is called; the String? cast lets an absent value
      // through as null.
      propertyGetter.invoke(null, *propertyArguments) as String?
    }
    catch (e: InvocationTargetException) {
      // Unwraps the reflection wrapper so callers see the exception the target method threw.
      throw e.targetException
    }
    // toBooleanWithNumerics is an extension scoped to UnattendedModeManagerImpl, hence the with
    // block; a null result leaves the flag undecided.
    var storedNewUiRegFlag: Boolean? = with(UnattendedModeManagerImpl) { propertyValue.toBooleanWithNumerics() }

    if (storedNewUiRegFlag != null) {
      logger.info(decryptString(-1633656480 - 37507, 1633656480 + 39575, stringKey.toInt()) + storedNewUiRegFlag +
                  decryptString(-1633656480 - 37506, -1633656480 - 49847, stringKey.toInt()))
    }
    else {
      // If this file exists, the flag stays null and the current UI is left as it is.
      val file = PathManager.getConfigDir().resolve(decryptString(-1633656480 - 37505, -1633656480 - 34058, stringKey.toInt()))
      if (!Files.exists(file)) {
        // no stored settings: fall back to the new UI
        logger.info(decryptString(-1633656480 - 37511, -1633656480 - 34571, stringKey.toInt()))
        storedNewUiRegFlag = true
      }
    }

    // Acts only on a settled flag that differs from the current UI; for example, a flag of true
    // while isNewUI() is false overrides the UI to true and marks it for storing in start.
    if (storedNewUiRegFlag != null && storedNewUiRegFlag != ExperimentalUI.isNewUI()) {
      NewUiValue.overrideNewUiForOneRemDevSession(storedNewUiRegFlag)
      needsToStoreNewUiInStart = true
    }

    // Set after the UI decision, on the shared manager instance.
    UnattendedModeManagerImpl.getInstance().unattendedMode = true
  }

  /**
   * Calls the same reflectively resolved static method up to three times, each with a pair of
   * decoded arguments: once only when all projects are to be trusted, then twice unconditionally.
   * Failures are unwrapped and rethrown, so a failed first call skips the later ones.
   */
  private fun setupInitialConfiguration() {
    val stringKey = 76895696479205L
    logger.info(decryptString(-1397992620 + 11236, -1397992620 - 13350, stringKey.toInt()))
    if (UnattendedModeManagerImpl.shouldTrustAllProjects) {
      val trustArguments = ReflectionHelper.packArguments(decryptString(-1397992620 + 11237, -1397992620 + 4516, stringKey.toInt()),
                                                          decryptString(-1397992620 + 11234, 1397992620 + 7863, stringKey.toInt()))
      val trustMethod = ReflectionHelper.resolveMethod(7395438447888779257L, stringKey)
      try {
        trustMethod.invoke(null, *trustArguments)
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }
    val firstArguments = ReflectionHelper.packArguments(decryptString(-1397992620 + 11235, 1397992620 - 6719, stringKey.toInt()),
                                                        decryptString(-1397992620 + 11232, -1397992620 - 11740, stringKey.toInt()))
    val firstMethod = ReflectionHelper.resolveMethod(7395438447888779257L, stringKey)
    try {
      firstMethod.invoke(null, *firstArguments)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    val secondArguments = ReflectionHelper.packArguments(decryptString(-1397992620 + 11233, 1397992620 - 8767, stringKey.toInt()),
                                                         decryptString(-1397992620 + 11230, -1397992620 + 1128, stringKey.toInt()))
    val secondMethod = ReflectionHelper.resolveMethod(7395438447888779257L, stringKey)
    try {
      secondMethod.invoke(null, *secondArguments)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  /**
   * Will not modify the passed list.
   */
  internal fun stripRemoteDevArguments(args : List<String>) : Array<String> {
    return DefaultParser()
      .parse(buildCommonRemoteModeCliOptions(), args.toTypedArray(), true)
      .getArgs()
  }

  internal suspend fun start(defaultPort: PortSpec, args: List<String>, overrideOptionSet: Options? = null) {
    val stringKey = 59036599509702L
    // Icons are activated before any settings work when there is no display.
    if (application.isHeadlessEnvironment) {
      IconManager.activate(null)
    }
    // Settings are applied before the install path check and before any options are parsed.
    setupInitialConfiguration()

    CustomInstallPathHelper.checkPath()

    if (needsToStoreNewUiInStart) {
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement(), UnattendedStarterUtilStartClosure())
    }

    val options = when (overrideOptionSet) {
      null -> buildCommonRemoteModeCliOptions()
      else -> overrideOptionSet
    }

    // Unknown tokens are tolerated only with the default option set; with an override set,
    // commons-cli rejects an unrecognised option with a ParseException.
    val commandLine = DefaultParser().parse(options, args.toTypedArray(), overrideOptionSet == null)
    // A value of "5990" becomes ExplicitPort(5990); a non-numeric value throws
    // NumberFormatException, and an absent option falls back to defaultPort.
    val port = commandLine.getOptionValue('p')?.let {
      ExplicitPort(it.toInt())
    } ?: defaultPort
    // getByName accepts a host name or a literal address and throws UnknownHostException if it
    // cannot resolve it.
    val listenAddr: InetAddress? = commandLine.getOptionValue('l')?.let { InetAddress.getByName(it) }

    // arguments handed over to a restarted application
    val argsList = mutableListOf(decryptString(-2020968330 + 34199, -2020968330 + 8589, stringKey.toInt()))
    // Each option that was given is passed again as a flag and value pair, so a restarted
    // application gets the same address and port.
    commandLine.getOptionValue('l')?.let {
      argsList.addAll(listOf(decryptString(-2020968330 + 34198, 2020968330 - 9914, stringKey.toInt()), it))
    }
    commandLine.getOptionValue('p')?.let {
      argsList.addAll(listOf(decryptString(-2020968330 + 34201, 2020968330 - 8194, stringKey.toInt()), it))
    }
    Restarter.setMainAppArgs(argsList)

    // The span covers only connection setup; parsing errors above are not recorded in it.
    val span = TelemetryManager.getTracer(RDCT)
      .spanBuilder(decryptString(-2020968330 + 34200, 2020968330 - 23750, stringKey.toInt()))
      .startSpan()
    try {
      span.makeCurrent().use {
        UnattendedModeManagerImpl.getInstance().initUnattendedMode(listenAddr, port)
        // Throws NullPointerException if initialisation produced no direct link.
        val directHost = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink()!!
        // The link goes to standard output as well as to the log.
        println(decryptString(-2020968330 + 34197, -2020968330 + 14784, stringKey.toInt()) + directHost)
        logger.info(decryptString(-2020968330 + 34196, 2020968330 - 33445, stringKey.toInt()) + directHost)
      }
    }
    catch (e: CancellationException) {
      // Cancellation passes through without marking the span as an error, yet the span is still
      // ended in finally.
      throw e
    }
    catch (e: Throwable) {
      span.setStatus(StatusCode.ERROR)
      throw e
    }
    finally {
      span.end()
    }
  }

  /**
   * Both options have an empty short name, a decoded long name, a description and exactly one
   * argument; a new Options instance is built on every call.
   */
  internal fun buildCommonRemoteModeCliOptions(): Options {
    val stringKey = 41515318782086L
    return Options().apply {
      addOption(Option.builder(/* opt = */ "").longOpt(decryptString(164886060 + 15896, -164886060 - 11990, stringKey.toInt()))
                  .desc(decryptString(164886060 + 15899, 164886060 + 28804, stringKey.toInt()))
                  .hasArg()
                  .argName(decryptString(164886060 + 15898, -164886060 - 13664, stringKey.toInt()))
                  .build())

      addOption(Option.builder(/* opt = */ "").longOpt(decryptString(164886060 + 15893, -164886060 - 24799, stringKey.toInt()))
                  .desc(decryptString(164886060 + 15892, -164886060 - 15525, stringKey.toInt()))
                  .hasArg()
                  .argName(decryptString(164886060 + 15895, 164886060 + 31169, stringKey.toInt()))
                  .build())
    }
  }

  // Encoded string table; entries are decoded on first use by decryptString
  private val encryptedStrings: Array<String?> = run {
    // Decodes packed data chunk by chunk: each chunk is XORed, interned and stored, and the
    // character after it gives the next chunk's length. When the first segment runs out, the loop
    // switches once to a second segment with another key and stops after that segment.
    val chunkMasks = intArrayOf(67, 21, 59, 72, 57, 5, 50)
    val table = arrayOfNulls<String>(32)
    var count = 0
    var data = ""
    var dataLength = data.length
    var chunkLength = 25
    var position = -1
    var xorKey = 45
    var lastPart = false
    while (true) {
      position++
      val chars = data.substring(position, position + chunkLength).toCharArray()
      for (index in chars.indices) {
        // The mask repeats every seven characters, mixed with the key of the current segment.
        chars[index] = (chars[index].code xor (xorKey xor chunkMasks[index % 7])).toChar()
      }
      table[count++] = String(chars).intern()
      position += chunkLength
      if (position < dataLength) {
        chunkLength = data[position].code
      }
      else if (lastPart) {
        break
      }
      else {
        data = ""
        dataLength = data.length
        chunkLength = 4
        position = -1
        xorKey = 41
        lastPart = true
      }
    }
    table
  }

  /**
   * Cache parallel to encryptedStrings; a slot is filled the first time it is requested.
   */
  private val decryptedStrings: Array<String?> = arrayOfNulls(32)

  /**
   * Exactly 256 entries, so indexing with the low byte of a character always stays in range.
   */
  private val keyShifts = intArrayOf(
    253, 73, 71, 37, 50, 189, 203, 21, 192, 6,
    103, 213, 113, 249, 53, 42, 245, 20, 32, 64,
    70, 181, 167, 118, 30, 25, 38, 8, 148, 180,
    137, 162, 72, 141, 165, 125, 201, 80, 88, 220,
    109, 51, 241, 45, 198, 26, 247, 65, 76, 104,
    92, 111, 174, 120, 126, 29, 176, 77, 13, 101,
    199, 239, 206, 7, 19, 175, 214, 106, 235, 108,
    18, 140, 52, 43, 40, 58, 163, 204, 211, 39,
    216, 11, 186, 251, 236, 230, 66, 150, 12, 200,
    4, 89, 218, 110, 210, 171, 152, 123, 250, 28,
    69, 116, 187, 252, 112, 219, 182, 132, 44, 136,
    85, 156, 67, 31, 159, 173, 234, 35, 157, 47,
    97, 147, 205, 0, 143, 155, 139, 122, 27, 208,
    149, 10, 227, 36, 169, 207, 60, 134, 226, 63,
    2, 86, 33, 75, 100, 87, 129, 128, 151, 22,
    119, 55, 209, 98, 127, 130, 166, 90, 79, 81,
    14, 95, 83, 161, 238, 191, 153, 185, 144, 246,
    15, 124, 78, 59, 145, 46, 223, 16, 131, 57,
    135, 229, 179, 117, 82, 184, 231, 228, 1, 105,
    164, 221, 242, 183, 243, 41, 224, 142, 178, 244,
    222, 233, 68, 170, 84, 237, 255, 168, 99, 146,
    188, 197, 5, 154, 17, 196, 177, 62, 217, 133,
    91, 94, 102, 215, 23, 248, 160, 172, 138, 212,
    24, 74, 107, 158, 225, 49, 202, 56, 232, 195,
    54, 193, 121, 96, 194, 3, 48, 240, 61, 114,
    115, 34, 190, 9, 93, 254
  )

  private fun decryptString(index: Int, seed: Int, key: Int): String {
    // The slot is derived from index, key and a fixed constant, masked to 16 bits, then used for
    // both the encoded table and the cache.
    val slot = (index xor key xor 0x1cdb) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = keyShifts[chars[0].code and 0xff]
      val mixedKey = seed xor key
      var evenKey = (mixedKey and 0xff) - shift
      // Wraps the result into 0..255; for example, a low byte of 10 with a shift of 20 gives -10,
      // which becomes 246.
      if (evenKey < 0) {
        evenKey += 256
      }
      // The odd-position key comes from the second byte of mixedKey, minus the same shift.
      var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        // Even and odd positions use separate keys, so each decoded character depends on the
        // earlier characters of the same parity.
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // (k ushr 3) or (k shl 5), masked to 8 bits, rotates the key right by three; k = 1
          // becomes 32, which is then XORed with the decoded character.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interning makes repeated lookups of the same slot return the same string instance.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }
}
