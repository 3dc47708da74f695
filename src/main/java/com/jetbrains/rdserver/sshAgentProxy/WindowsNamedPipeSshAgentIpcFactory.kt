package com.jetbrains.rdserver.sshAgentProxy

import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.WinBase
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.platform.win32.WinError
import com.sun.jna.platform.win32.WinNT
import com.sun.jna.ptr.IntByReference
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.ClosedChannelException
import java.util.UUID

/** Agent ends as Windows named pipes (as the Windows OpenSSH agent uses): the key is the pipe's name. */
class WindowsNamedPipeSshAgentIpcFactory : SshAgentIpcFactory {
  /**
   * Waiting 1 ms succeeds only if an instance is free; any failure other than "file not found",
   * such as all instances being busy, still means the pipe exists.
   */
  override fun exists(key: String): Boolean = Kernel32.INSTANCE.WaitNamedPipe(key, 1) ||
                                              Kernel32.INSTANCE.GetLastError() != WinError.ERROR_FILE_NOT_FOUND

  override fun generateKey(): String = "\\\\.\\pipe\\ssh-agent-${UUID.randomUUID()}"

  override fun create(key: String): SshAgentIpc = WindowsNamedPipeAgentIpc(key)
}

private class WindowsNamedPipeAgentIpc(key: String) : SshAgentIpc(key) {
  @Volatile
  private var open = false

  override fun open() {
    // No pipe exists yet; each accept creates its own instance under the key.
    open = true
  }

  override fun isOpen(): Boolean = open

  /** Each connection gets a pipe instance of its own. */
  override fun accept(): Streams {
    if (!open) throw ClosedChannelException()
    val kernel = Kernel32.INSTANCE
    val pipe = kernel.CreateNamedPipe(key, WinBase.PIPE_ACCESS_DUPLEX, WinBase.PIPE_TYPE_BYTE or WinBase.PIPE_READMODE_BYTE or WinBase.PIPE_WAIT,
                                      WinBase.PIPE_UNLIMITED_INSTANCES, BUFFER_SIZE, BUFFER_SIZE, 0, null)
    if (pipe == WinBase.INVALID_HANDLE_VALUE) throw IOException("Cannot create the pipe $key: error ${kernel.GetLastError()}")
    // ERROR_PIPE_CONNECTED means the client connected between creation and this call, which counts
    // as a connection.
    if (!kernel.ConnectNamedPipe(pipe, null) && kernel.GetLastError() != WinError.ERROR_PIPE_CONNECTED) {
      kernel.CloseHandle(pipe)
      if (!open) throw ClosedChannelException()
      throw IOException("No connection to the pipe $key: error ${kernel.GetLastError()}")
    }
    val pid = WinDef.ULONGByReference()
    // When the client's pid cannot be read, the info of the previous connection stays.
    if (kernel.GetNamedPipeClientProcessId(pipe, pid)) requesterProcessInfo = processInfo(pid.value.toLong())
    return PipeStreams(pipe)
  }

  override fun close() {
    open = false
    // a connection that is waited for ends with the server's own one
    Kernel32.INSTANCE.WaitNamedPipe(key, 1)
  }

  override fun cleanup() {
  }

  private class PipeStreams(private val pipe: WinNT.HANDLE) : Streams {
    override val inputStream: InputStream = object : InputStream() {
      override fun read(): Int {
        val one = ByteArray(1)
        return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xff
      }

      override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        // ReadFile fills from index 0, so the bytes go through a buffer of len and are then copied
        // to off.
        val buffer = ByteArray(len)
        val read = IntByReference()
        // A failed read, as when the client has disconnected, and a zero-byte read both end the
        // stream.
        if (!Kernel32.INSTANCE.ReadFile(pipe, buffer, len, read, null) || read.value == 0) return -1
        System.arraycopy(buffer, 0, b, off, read.value)
        return read.value
      }
    }

    override val outputStream: OutputStream = object : OutputStream() {
      override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

      override fun write(b: ByteArray, off: Int, len: Int) {
        val written = IntByReference()
        if (!Kernel32.INSTANCE.WriteFile(pipe, b.copyOfRange(off, off + len), len, written, null)) throw IOException("Cannot write to the pipe")
      }
    }

    override fun close() {
      // Flushed first, since disconnecting drops data the client has not read yet, such as the
      // last reply.
      Kernel32.INSTANCE.FlushFileBuffers(pipe)
      Kernel32.INSTANCE.DisconnectNamedPipe(pipe)
      Kernel32.INSTANCE.CloseHandle(pipe)
    }
  }

  companion object {
    private const val BUFFER_SIZE = 64 * 1024
  }
}
