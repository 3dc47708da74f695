// Stand-in for the host platform's logger: lines go to standard error and to `idea.log` in the log folder.
package com.intellij.openapi.diagnostic

import com.intellij.openapi.application.PathManager
import java.nio.file.Files
import java.nio.file.StandardOpenOption
import java.time.LocalDateTime

class Logger private constructor(private val category: String) {
  /** Trace and debug lines are written for the categories listed in `idea.log.trace.categories` / `idea.log.debug.categories`. */
  val isTraceEnabled: Boolean get() = listed("idea.log.trace.categories")
  val isDebugEnabled: Boolean get() = isTraceEnabled || listed("idea.log.debug.categories")

  private fun listed(property: String) = System.getProperty(property).orEmpty().split(',').any { it.trim() == category }

  fun trace(message: String) { if (isTraceEnabled) write("TRACE", message, null) }
  fun trace(t: Throwable) { if (isTraceEnabled) write("TRACE", t.message.orEmpty(), t) }
  fun debug(message: String) = debug(message, null)
  fun debug(message: String, t: Throwable?) { if (isDebugEnabled) write("DEBUG", message, t) }
  fun info(message: String) = write("INFO", message, null)
  fun info(message: String, t: Throwable?) = write("INFO", message, t)
  fun warn(message: String?, t: Throwable? = null) = write("WARN", message.orEmpty(), t)
  fun warn(t: Throwable) = write("WARN", t.message.orEmpty(), t)
  fun error(message: String, t: Throwable? = null) = write("ERROR", message, t)
  fun error(t: Throwable) = error(t.message ?: t.toString(), t)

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

inline fun Logger.debug(message: () -> String) {
  if (isDebugEnabled) debug(message())
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

/** Runs [block]; a failure is logged and gives null. */
inline fun <T> Logger.runAndLogException(block: () -> T): T? =
  try {
    block()
  }
  catch (e: kotlin.coroutines.cancellation.CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    error(e.message ?: e.toString(), e)
    null
  }

/** The value of this result, or null when it failed, after logging the failure. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it.message ?: it.toString(), it) }.getOrNull()

inline fun Logger.trace(message: () -> String) {
  if (isTraceEnabled) trace(message())
}
