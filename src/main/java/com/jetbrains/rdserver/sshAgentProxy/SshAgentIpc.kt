package com.jetbrains.rdserver.sshAgentProxy

import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/**
 * The local end the forwarded SSH agent listens on, named by [key] (what `SSH_AUTH_SOCK` points at): programs of
 * the backend connect to it, one connection at a time.
 */
abstract class SshAgentIpc(val key: String) : Closeable {
  /** One connection of a program to the agent. */
  interface Streams : Closeable {
    val inputStream: InputStream
    val outputStream: OutputStream
  }

  /** The program of the connection accepted last; a pid of -1 when the system does not tell it. */
  @Volatile
  var requesterProcessInfo: SshRequesterProcessInfo = SshRequesterProcessInfo(-1, "")
    protected set

  abstract fun open()

  abstract fun isOpen(): Boolean

  /** Waits for the next connection. */
  abstract fun accept(): Streams

  /** Removes what [open] left behind. */
  abstract fun cleanup()

  /**
   * The command line is empty when no process has this pid any more or the system does not give
   * its command line.
   */
  protected fun processInfo(pid: Long): SshRequesterProcessInfo =
    SshRequesterProcessInfo(pid, ProcessHandle.of(pid).flatMap { it.info().commandLine() }.orElse(""))
}

/** Makes the agent ends of this system. */
interface SshAgentIpcFactory {
  fun exists(key: String): Boolean

  /**
   * Gives a new key on each call; nothing answers under it until an end is created with it and
   * opened.
   */
  fun generateKey(): String

  fun create(key: String): SshAgentIpc
}
