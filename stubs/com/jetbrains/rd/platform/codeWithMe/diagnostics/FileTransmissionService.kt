// Stand-in for the rd platform's file transmission between the backend and a client: a file sent under a request's
// id is kept for the other side, which receives it by that id.
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

class LogTransmissionException(message: String) : Exception(message)

class FileTransmissionService private constructor() {
  private val sent = ConcurrentHashMap<UUID, ByteArray>()

  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit> =
    CompletableFuture.supplyAsync { sent[request.uuid] = file.readBytes() }

  /** The file sent under [uuid], written to a new temporary folder, or null when none was sent. */
  fun receiveFile(uuid: UUID, name: String): File? {
    val content = sent.remove(uuid) ?: return null
    return Files.createTempDirectory("transmitted").resolve(name).toFile().also { it.writeBytes(content) }
  }

  companion object {
    private val services = ConcurrentHashMap<ClientAppSession, FileTransmissionService>()

    @JvmStatic
    fun getInstance(session: ClientAppSession): FileTransmissionService = services.computeIfAbsent(session) {
      FileTransmissionService().also { session.lifetime.onTermination { services.remove(session) } }
    }
  }
}

/** Deletes [path] and, when it is a file in a folder of its own, that folder. */
fun deleteTempDirectory(path: Path) {
  val target = if (Files.isRegularFile(path) && path.parent?.fileName?.toString()?.startsWith("transmitted") == true) path.parent else path
  if (!Files.exists(target)) return
  Files.walk(target).use { paths -> paths.sorted(Comparator.reverseOrder()).forEach { Files.deleteIfExists(it) } }
}
