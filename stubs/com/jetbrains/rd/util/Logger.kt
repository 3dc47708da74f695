// Stand-in for the rd framework's logger: levels, with the error helper; lines go to the host log.
package com.jetbrains.rd.util

enum class LogLevel { Trace, Debug, Info, Warn, Error, Fatal }

interface Logger {
  fun log(level: LogLevel, message: Any?, throwable: Throwable?)
}

fun Logger.error(message: Any?, throwable: Throwable? = null) = log(LogLevel.Error, message, throwable)

/** The logger that rd reports unexpected errors to. */
object RdDefaultErrorLoggerHolder {
  @JvmStatic
  val defaultErrorLogger: Logger = object : Logger {
    private val log = com.intellij.openapi.diagnostic.Logger.getInstance("#com.jetbrains.rd")

    override fun log(level: LogLevel, message: Any?, throwable: Throwable?) =
      if (level >= LogLevel.Warn) log.error(message.toString(), throwable) else log.info(message.toString())
  }
}
