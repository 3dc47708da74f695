// Stand-in for the host platform's file utilities.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  @JvmStatic
  fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    File.createTempFile(prefix.padEnd(3, '_'), suffix).also { if (deleteOnExit) it.deleteOnExit() }

  /** [name] with the characters a file name may not hold replaced by `_`. */
  @JvmStatic
  fun sanitizeFileName(name: String): String = name.replace(Regex("[^\\w.\\-]"), "_")
}
