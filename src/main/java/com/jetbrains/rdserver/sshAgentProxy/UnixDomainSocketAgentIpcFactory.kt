package com.jetbrains.rdserver.sshAgentProxy

import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ServerSocketChannel
import java.nio.file.Files
import java.nio.file.Path

/** Agent ends as Unix domain sockets: the key is the socket's path, in a folder of its own by default. */
class UnixDomainSocketAgentIpcFactory : SshAgentIpcFactory {
  override fun exists(key: String): Boolean = Files.exists(Path.of(key))

  /**
   * A new temporary folder per key, so no stale socket file can make the bind fail.
   */
  override fun generateKey(): String = Files.createTempDirectory("ssh-agent").resolve("agent.sock").toString()

  override fun create(key: String): SshAgentIpc = UnixDomainSocketAgentIpc(key)
}

private class UnixDomainSocketAgentIpc(key: String) : SshAgentIpc(key) {
  private var server: ServerSocketChannel? = null

  override fun open() {
    // The bind needs the parent folder; a key not made by generateKey may name one that is
    // missing.
    Files.createDirectories(Path.of(key).parent)
    server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).apply { bind(UnixDomainSocketAddress.of(key)) }
  }

  override fun isOpen(): Boolean = server?.isOpen == true

  override fun accept(): Streams {
    val channel = (server ?: throw IllegalStateException("not open: $key")).accept()
    return object : Streams {
      override val inputStream = Channels.newInputStream(channel)
      override val outputStream = Channels.newOutputStream(channel)
      override fun close() = channel.close()
    }
  }

  override fun close() {
    server?.close()
  }

  override fun cleanup() {
    // Deletes only the socket file; the folder made by generateKey stays.
    Files.deleteIfExists(Path.of(key))
  }
}
