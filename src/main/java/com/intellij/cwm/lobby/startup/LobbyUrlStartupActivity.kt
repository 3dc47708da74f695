/*
 * Reads launch values at project startup, optionally hands a port and hostname to the project's
 * LobbyClient and, when a lobby url file path is given, waits for a public lobby server
 * configuration, requests the lobby url and writes it to that file. The work runs at most once
 * while the class is loaded, guarded by an AtomicBoolean in the companion. Every message, key and
 * default comes from decrypt, which decodes entries of a table built during companion
 * initialization and caches them. Any exception along the way is caught and logged instead of
 * propagating.
 */
package com.intellij.cwm.lobby.startup

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.license.LobbyClient
import com.intellij.cwm.plugin.common.CodeWithMeAvailabilityService
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.jetbrains.codeWithMe.model.ReflectionHelper
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactor
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import kotlin.io.path.absolute
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.first
import java.lang.reflect.InvocationTargetException
import java.net.URI
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Project startup activity which passes the launch port and hostname to [LobbyClient],
 * fetches the lobby url and writes it to the requested lobby url file.
 */
class LobbyUrlStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    runCatching {
      val key = 74160326210000L.toInt()
      // Availability is checked before the flag is set, so a call made while the feature is
      // unavailable leaves a later call free to run.
      if (!CodeWithMeAvailabilityService.isAvailable()) return
      // getAndSet returns the previous value, so only the first caller across all projects sees
      // false and continues.
      if (initialized.getAndSet(true)) return

      Statics.of(ILoggerFactory::class).push(IdeaRdLoggerFactor)
      InplaceRefactoring.setShowBalloonInHeadlessMode(true)

      // toIntOrNull turns a missing or non-numeric value into null, so such a port is treated as
      // absent.
      val port: Int? = lookupValue(decrypt(-874105830 - 6653, -874105830 - -13745, key))?.toIntOrNull()
      val hostname: String? = lookupValue(decrypt(-874105830 - 6654, 874105830 + 1831, key))
      // absolute() resolves a relative path against the process working directory.
      val absoluteLobbyUrlPath: Path? = lookupValue(decrypt(-874105830 - 6651, -874105830 - -3521, key))?.let(Path::of)?.absolute()

      // the port and the lobby url path are mutually exclusive
      check(port == null || absoluteLobbyUrlPath == null) { decrypt(-874105830 - 6652, -874105830 - 450, key) }

      if (port != null) {
        log.info(decrypt(-874105830 - 6657, 874105830 - 4905, key) + port + decrypt(-874105830 - 6658, 874105830 - 18445, key) + hostname)

        with(LobbyClient.getInstance(project)) {
          // A missing hostname is replaced by a decoded default before being passed with the port.
          setPortAndHostname(hostname ?: decrypt(-874105830 - 6655, 874105830 + 10536, key), port)
        }
      }

      // Without a lobby url path there is nothing to write, so the activity ends here.
      if (absoluteLobbyUrlPath == null) return
      log.info(decrypt(-874105830 - 6656, -874105830 - 3541, key) + absoluteLobbyUrlPath)
      // An existing file is moved onto a fresh temporary file in the same directory, which is then
      // deleted; REPLACE_EXISTING is required because createTempFile already created that target.
      if (absoluteLobbyUrlPath.exists()) {
        log.info(absoluteLobbyUrlPath.toString() + decrypt(-874105830 - 6661, 874105830 - 10395, key))
        val temp = Files.createTempFile(absoluteLobbyUrlPath.parent, "", decrypt(-874105830 - 6662, -874105830 - -10311, key)).absolute()
        Files.move(absoluteLobbyUrlPath, temp, StandardCopyOption.REPLACE_EXISTING)
        log.info(decrypt(-874105830 - 6665, 874105830 - 11409, key) + absoluteLobbyUrlPath + decrypt(-874105830 - 6666, -874105830 - 12414, key) + temp)
        Files.delete(temp)
        log.info(decrypt(-874105830 - 6663, 874105830 - 1188, key) + temp)
      }

      val settingsClass = CodeWithMeSystemSettings::class.java
      // A null service raises a RuntimeException naming the class, its class loader and the
      // current ClientId, which onFailure logs.
      val systemSettings: CodeWithMeSystemSettings = ApplicationManager.getApplication().getService(settingsClass)
        ?: throw RuntimeException(
          decrypt(-874105830 - 6664, 874105830 - 10826, key) + settingsClass.name +
          decrypt(-874105830 - 6669, 874105830 - 15864, key) + settingsClass.classLoader +
          decrypt(-874105830 - 6670, -874105830 - -16054, key) + ClientId.getCurrentOrNull() + ')'
        )
      // first suspends until the flow emits a configuration other than Loading and returns that
      // one value; later emissions are not observed.
      val config = systemSettings.currentConfig.first { it != LobbyServerConfiguration.Loading }
      // Disabled and Enterprise end the activity with IllegalStateException from error, so only
      // Public reaches the lobby request.
      when (config) {
        LobbyServerConfiguration.Disabled -> error(decrypt(-874105830 - 6667, 874105830 + 3314, key))
        is LobbyServerConfiguration.Enterprise -> error(decrypt(-874105830 - 6668, 874105830 - 15140, key))
        is LobbyServerConfiguration.Public -> {
          // When the public url is still the editable default, an error is logged and a decoded
          // replacement url is stored through the settings service.
          if (config.url.isEditable && config.url.serverURL == CodeWithMeSystemSettings.DEFAULT_LOBBY_URL) {
            log.error(decrypt(-874105830 - 6673, -874105830 - 11258, key))
            val settings = ApplicationManager.getApplication().getService(settingsClass)
              ?: throw RuntimeException(
                decrypt(-874105830 - 6674, -874105830 - 3957, key) + settingsClass.name +
                decrypt(-874105830 - 6671, -874105830 - -11879, key) + settingsClass.classLoader +
                decrypt(-874105830 - 6672, -874105830 - 5488, key) + ClientId.getCurrentOrNull() + ')'
              )
            settings.setLobbyUrlToPropertiesComponent(URL(decrypt(-874105830 - 6677, 874105830 - 18022, key)))
          }
          val lobbyUrl: URL = config.url.serverURL
          log.info(decrypt(-874105830 - 6675, -874105830 - 6338, key) + lobbyUrl)
          // Blocks for up to one minute; a timeout or a failed future escapes to onFailure and
          // nothing is written.
          val lobbyServerUrl: URI = LobbyClient.getInstance(project).requestLobbyUrl().toCompletableFuture()[1, TimeUnit.MINUTES]
          log.info(decrypt(-874105830 - 6676, 874105830 - 5936, key) + lobbyServerUrl + decrypt(-874105830 - 6681, 874105830 + 9316, key) + absoluteLobbyUrlPath)
          // writeText creates the file or truncates an existing one and writes the URI text as
          // UTF-8.
          absoluteLobbyUrlPath.writeText(lobbyServerUrl.toString())
          log.info(decrypt(-874105830 - 6679, 874105830 + 10436, key) + lobbyServerUrl + decrypt(-874105830 - 6680, -874105830 - -15483, key) + absoluteLobbyUrlPath)
        }

        // The predicate passed to first excludes Loading, so this branch is not taken for the
        // value read above.
        LobbyServerConfiguration.Loading -> error(decrypt(-874105830 - 6678, -874105830 - -18389, key))
      }
    }.onFailure {
      // The throwable is passed along so its stack trace is logged; the failure is not rethrown.
      Logger.getInstance(this::class.java).error(decrypt(-874105830 - 6621, -874105830 - 7014, 74160326210000L.toInt()) + it.message, it)
    }
  }

  /**
   * Property initializers run in declaration order, so charShifts, encodedStrings and
   * decodedStrings are ready before the key fields call decrypt.
   */
  companion object {
    // Per-first-character offsets used when decoding the string table entries.
    private val charShifts = intArrayOf(
      2, 221, 210, 91, 32, 53, 218, 123, 26, 61,
      103, 112, 164, 174, 166, 254, 119, 144, 4, 110,
      102, 165, 13, 7, 82, 0, 154, 96, 68, 70,
      129, 28, 117, 47, 51, 253, 183, 178, 240, 242,
      145, 139, 248, 173, 101, 211, 55, 121, 179, 230,
      39, 33, 16, 100, 115, 35, 84, 152, 48, 212,
      127, 95, 86, 189, 177, 141, 156, 232, 113, 146,
      167, 162, 185, 238, 88, 204, 197, 147, 8, 251,
      85, 216, 199, 90, 187, 24, 200, 56, 250, 50,
      241, 12, 168, 23, 206, 222, 74, 49, 122, 223,
      194, 69, 190, 10, 231, 227, 78, 94, 202, 213,
      76, 99, 52, 29, 215, 42, 18, 188, 44, 40,
      201, 208, 132, 59, 45, 219, 149, 214, 172, 89,
      151, 37, 225, 79, 196, 169, 234, 134, 30, 161,
      176, 75, 71, 246, 77, 153, 120, 111, 181, 148,
      143, 97, 158, 237, 92, 175, 170, 198, 184, 73,
      41, 249, 244, 191, 209, 252, 87, 58, 207, 131,
      182, 193, 104, 133, 106, 228, 67, 25, 14, 64,
      65, 118, 109, 62, 160, 235, 155, 108, 136, 54,
      11, 6, 27, 130, 195, 46, 105, 36, 255, 180,
      205, 150, 236, 159, 142, 98, 21, 233, 243, 220,
      15, 157, 171, 137, 9, 60, 72, 245, 224, 3,
      192, 57, 83, 43, 229, 34, 22, 217, 226, 17,
      66, 140, 81, 80, 19, 247, 107, 124, 5, 31,
      186, 93, 116, 20, 128, 239, 163, 126, 138, 135,
      38, 1, 63, 125, 114, 203
    )
    private val encodedStrings: Array<String?> = decodeStringTable()
    /**
     * A null slot means that entry has not been decoded yet.
     */
    private val decodedStrings = arrayOfNulls<String>(38)

    @JvmField
    val lobbyUrlPropertyKey: String = decrypt(-549912926, 549942680, 73482045527372L.toInt())
    @JvmField
    val sharedPathKey: String = decrypt(-549912923, 549930225, 73482045527372L.toInt())
    private val intentKey: String = decrypt(-549912924, 549921270, 73482045527372L.toInt())
    private val log = Logger.getInstance(LobbyUrlStartupActivity::class.java)
    private val initialized = AtomicBoolean(false)

    // Reads a launch value through a reflectively resolved static lookup method.
    private fun lookupValue(name: String): String? {
      val arguments = ReflectionHelper.packArguments(name)
      val method = ReflectionHelper.resolveMethod(8077569161496615294L, 74160326210000L)
      return try {
        // A null receiver invokes the method statically; a non-String result fails the cast with
        // ClassCastException.
        method.invoke(null, *arguments) as String?
      }
      catch (e: InvocationTargetException) {
        // Rethrows the target's own exception instead of the reflection wrapper.
        throw e.targetException
      }
    }

    // Splits the length-prefixed blobs into table entries and unmasks each of them.
    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(38)
      var count = 0
      var blob = ""
      var blobLength = blob.length
      var segmentLength = 43
      var position = -1
      var mask = 44
      var lastBlob = false
      // Each pass skips one character, cuts a segment of segmentLength and, if the blob continues,
      // reads the next segment's length from the character after it.
      while (true) {
        position++
        table[count++] = unmaskSegment(blob.substring(position, position + segmentLength), mask)
        position += segmentLength
        if (position < blobLength) {
          segmentLength = blob[position].code
          continue
        }
        // The first blob's end switches to a second blob with its own first length and mask;
        // lastBlob stops the loop once that one is exhausted.
        if (lastBlob) break
        blob = ""
        blobLength = blob.length
        segmentLength = 28
        position = -1
        mask = 30
        lastBlob = true
      }
      return table
    }

    private fun unmaskSegment(segment: String, mask: Int): String {
      val chars = segment.toCharArray()
      for (i in chars.indices) {
        val salt = when (i % 7) {
          0 -> 45
          1 -> 112
          2 -> 97
          3 -> 16
          4 -> 51
          5 -> 3
          else -> 61
        }
        // Each character is XORed with mask xor a salt cycling every seven positions; for mask 44
        // at position 0 the salt is 45, so the character is XORed with 1.
        chars[i] = (chars[i].code xor (mask xor salt)).toChar()
      }
      return String(chars).intern()
    }

    // Decodes a table entry once, alternating two rolling masks over even and odd characters, and caches it.
    private fun decrypt(id: Int, seed: Int, key: Int): String {
      // The low 16 bits of id xor key xor the constant select the slot, which must lie below 38.
      val index = (id xor key xor 0x6bcd) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The first encoded character's low byte picks a shift from charShifts that lowers both
        // starting masks.
        val shift = charShifts[chars[0].code and 0xff]
        val mixed = seed xor key
        // Wraps into 0..255: a low byte of 10 with shift 30 gives -20, which becomes 236.
        var evenMask = (mixed and 0xff) - shift
        if (evenMask < 0) {
          evenMask += 256
        }
        var oddMask = ((mixed and 0xffff) ushr 8) - shift
        if (oddMask < 0) {
          oddMask += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenMask).toChar()
            // Rotates the 8-bit mask right by three and mixes in the decoded character, so a mask
            // of 1 with decoded 0 becomes 32.
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
