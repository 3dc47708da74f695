// Stand-in for the rd platform's fingerprint file: a JSON array of fingerprints of the backend's projects, in the
// config folder.
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import com.intellij.openapi.application.PathManager
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path

@Serializable
data class Fingerprint(val fingerprint: String)

class FingerprintJsonManager {
  val projectFingerprintFilePath: Path get() = PathManager.getConfigDir().resolve("fingerprints.json")

  /** The fingerprints in [path]; none when the file is missing and [ignoreMissing]. */
  fun getFingerprints(path: Path, ignoreMissing: Boolean): List<Fingerprint> {
    if (!Files.exists(path) && ignoreMissing) return emptyList()
    return Json.decodeFromString<List<Fingerprint>>(Files.readString(path))
  }
}
