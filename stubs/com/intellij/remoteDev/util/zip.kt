// Stand-in for the host platform's remote-development zip helper: copies an archive or folder into another archive.
package com.intellij.remoteDev.util

import com.intellij.util.io.Compressor
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipInputStream

/** Adds the entries of the zip file (or the files of the folder) [zip] under [prefix]. */
fun Compressor.addAllFromZip(zip: Path, prefix: String) {
  if (Files.isDirectory(zip)) return addDirectory(prefix, zip)
  ZipInputStream(Files.newInputStream(zip)).use { input ->
    while (true) {
      val entry = input.nextEntry ?: break
      if (!entry.isDirectory) addFile(prefix + "/" + entry.name, input.readBytes())
    }
  }
}
