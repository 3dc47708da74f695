package com.jetbrains.rdserver.portForwarding.utils

/** Information about the processes of this machine. */
class ProcessInfoUtil private constructor() {
  data class ProcessInfo(val pid: Int, val commandLine: String)

  fun get(pid: Int): ProcessInfo {
    /**
     * Throws IllegalArgumentException when no process has this pid, for instance once it has
     * exited.
     */
    val info = ProcessHandle.of(pid.toLong()).orElseThrow { IllegalArgumentException("No process $pid") }.info()
    /**
     * Falls back to the executable alone when the full command line is not readable, then to an
     * empty string.
     */
    val commandLine = info.commandLine().orElseGet { info.command().orElse("") }
    return ProcessInfo(pid, commandLine)
  }

  companion object {
    private val instance = ProcessInfoUtil()

    fun getForCurrentOs(): ProcessInfoUtil = instance
  }
}
