// Stand-in for the rd platform's file-transfer simulation: makes test files of a given size.
package com.jetbrains.rd.platform.codeWithMe.demo

import java.io.File
import kotlin.random.Random

object FileTransferSimulation {
  fun generateTestFile(size: Long): File {
    val file = File.createTempFile("transfer-test", ".bin")
    file.outputStream().buffered().use { out ->
      var left = size
      val chunk = ByteArray(8192)
      while (left > 0) {
        val n = minOf(left, chunk.size.toLong()).toInt()
        Random.nextBytes(chunk, 0, n)
        out.write(chunk, 0, n)
        left -= n
      }
    }
    return file
  }
}
