// Stand-in for the host platform's archive writer: a zip file, entries added by name.
package com.intellij.util.io

import java.io.Closeable
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

abstract class Compressor : Closeable {
  abstract fun addFile(entryName: String, content: ByteArray)

  fun addFile(entryName: String, file: Path) = addFile(entryName, Files.readAllBytes(file))

  /** Adds the files below [dir], named by their path under [prefix]. */
  fun addDirectory(prefix: String, dir: Path) {
    Files.walk(dir).use { paths ->
      paths.filter { Files.isRegularFile(it) }.forEach { addFile(prefix + "/" + dir.relativize(it).toString().replace('\\', '/'), it) }
    }
  }

  class Zip(file: File) : Compressor() {
    private val out = ZipOutputStream(Files.newOutputStream(file.toPath()))

    override fun addFile(entryName: String, content: ByteArray) {
      out.putNextEntry(ZipEntry(entryName))
      out.write(content)
      out.closeEntry()
    }

    override fun close() = out.close()
  }
}
