package com.jetbrains.thinclient.connection

/** Why a client's connection ended, and the exit code the client process ends with for it. */
enum class ConnectionCode(private val exitCode: Int) {
  /**
   * Exit codes run from 0 to 14 and must stay distinct, because fromExitCode takes the first
   * match.
   */
  GUEST_EXIT(0),
  HOST_EXIT(1),
  CONNECTION_DECLINED(2),
  CONNECTION_CLOSE(3),
  GUEST_LIMIT_REACHED(4),
  WRONG_GATEWAY_CODE(5),
  INTERNAL_RECONNECT_LIMIT(6),
  SESSION_NOT_FOUND(7),
  CONNECTION_DECLINED_BY_USER(8),
  FREE_SESSION_LIMIT_REACHED(9),
  KICKED_BY_HOST(10),
  SESSION_ENDED_BY_HOST(11),
  HOST_EXITING(12),
  SESSION_ENDED_UNKNOWN_REASON(13),
  OTHER_CONTROLLER_LAUNCHED(14);

  fun toExitCode(): Int = exitCode

  /**
   * For example, 42 maps to SESSION_ENDED_UNKNOWN_REASON, and so does 13.
   */
  companion object {
    /** The code of [exitCode]; an unknown one is an end of unknown reason. */
    fun fromExitCode(exitCode: Int): ConnectionCode = entries.firstOrNull { it.exitCode == exitCode } ?: SESSION_ENDED_UNKNOWN_REASON
  }
}
