// Stand-in for the rd platform's file-transfer simulation API: a transfer reads the named file's bytes (upload) or
// writes that many bytes to it (download), in the background, and returns when done.
package com.jetbrains.rd.platform.codeWithMe.demo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class FileTransferSimulationApi private constructor() {
  suspend fun launchTransfer(download: Boolean, fileName: String, fileSize: Long): Unit = withContext(Dispatchers.IO) {
    val file = File(fileName)
    if (!download) {
      val read = file.inputStream().use { input ->
        val buffer = ByteArray(8192)
        var read = 0L
        while (read < fileSize) {
          val n = input.read(buffer, 0, minOf(buffer.size.toLong(), fileSize - read).toInt())
          if (n < 0) break
          read += n
        }
        read
      }
      check(read == fileSize) { "$fileName holds $read of $fileSize bytes" }
    }
    else {
      file.outputStream().use { out -> out.write(ByteArray(fileSize.toInt())) }
    }
  }

  companion object {
    private val instance = FileTransferSimulationApi()

    @JvmStatic
    fun getInstance(): FileTransferSimulationApi = instance
  }
}
