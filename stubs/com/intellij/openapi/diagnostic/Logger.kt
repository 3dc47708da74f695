// Stand-in for the host platform's logger: lines go to standard error and to `idea.log` in the log folder.
package com.intellij.openapi.diagnostic

import com.intellij.openapi.application.PathManager
import java.nio.file.Files
import java.nio.file.StandardOpenOption
import java.time.LocalDateTime

class Logger private constructor(private val category: String) {
  val isDebugEnabled: Boolean get() = java.lang.Boolean.getBoolean("idea.log.debug")

  fun debug(message: String) = write("DEBUG", message, null)
  fun info(message: String, t: Throwable? = null) = write("INFO", message, t)
  fun warn(message: String, t: Throwable? = null) = write("WARN", message, t)
  fun error(message: String, t: Throwable? = null) = write("ERROR", message, t)

  private fun write(level: String, message: String, t: Throwable?) {
    val line = "${LocalDateTime.now()} $level - $category - $message" + (t?.let { " ${it.stackTraceToString()}" } ?: "")
    System.err.println(line)
    try {
      val log = PathManager.getLogDir()
      Files.createDirectories(log)
      Files.writeString(log.resolve("idea.log"), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND)
    }
    catch (_: Exception) {
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(category: String): Logger = Logger(category)

    @JvmStatic
    fun getInstance(cls: Class<*>): Logger = Logger("#" + cls.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

/** Writes the message only when debug logging is on. */
inline fun Logger.debug(message: () -> String) {
  if (isDebugEnabled) debug(message())
}
