package com.intellij.platform.split.connection.network.quic

import com.ochafik.lang.jnaerator.runtime.NativeSize
import java.io.IOException

object QuicheCommon {
  /**
   * Quiche's negative result codes by name; a code outside this map prints as "error <code>".
   */
  private val errorNames = mapOf(-1 to "DONE", -2 to "BUFFER_TOO_SHORT", -3 to "UNKNOWN_VERSION", -4 to "INVALID_FRAME",
                                 -5 to "INVALID_PACKET", -6 to "INVALID_STATE", -7 to "INVALID_STREAM_STATE",
                                 -8 to "INVALID_TRANSPORT_PARAM", -9 to "CRYPTO_FAIL", -10 to "TLS_FAIL", -11 to "FLOW_CONTROL",
                                 -12 to "STREAM_LIMIT", -13 to "FINAL_SIZE", -14 to "CONGESTION_CONTROL", -15 to "STREAM_STOPPED",
                                 -16 to "STREAM_RESET", -17 to "ID_LIMIT", -18 to "OUT_OF_IDENTIFIERS", -19 to "KEY_UPDATE")

  /**
   * The code is narrowed with toInt, so a Long result such as -2L still finds BUFFER_TOO_SHORT.
   */
  fun getQuicheErrorName(code: Number): String = errorNames[code.toInt()] ?: "error $code"

  /** Throws for a negative quiche result, naming the call in this string. */
  fun String.assertQuicheError(code: Long) {
    // Every negative result throws, including -1 (DONE); callers that expect DONE must test
    // isQuicheErrDone first.
    if (code < 0) throw IOException("$this failed: ${getQuicheErrorName(code)}")
  }

  fun Long.isQuicheErrDone(): Boolean = this == -1L

  /**
   * Any nonzero byte counts as true, as in C.
   */
  fun Byte.toBoolean(): Boolean = this != 0.toByte()

  fun Boolean.toByte(): Byte = if (this) 1 else 0

  fun Int.toNativeSize(): NativeSize = NativeSize(toLong())
}
