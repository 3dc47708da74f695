// Stand-in for the rd platform's file-transfer simulation API: a transfer reads the named file's bytes in the
// background (upload) or writes that many bytes to it (download) and completes its future when done.
package com.jetbrains.rd.platform.codeWithMe.demo

import java.io.File
import java.util.concurrent.CompletableFuture

class FileTransferSimulationApi private constructor() {
  fun launchTransfer(upload: Boolean, fileName: String, fileSize: Long): CompletableFuture<Unit> = CompletableFuture.supplyAsync {
    val file = File(fileName)
    if (upload) {
      val read = file.inputStream().use { input -> input.skip(fileSize) }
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
