package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.network.quic.QuicheCommon.assertQuicheError
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toNativeSize
import com.sun.jna.Pointer
import java.time.Duration

/** A quiche connection configuration. */
class QuicheConfig {
  /**
   * Built for QUIC version 1; a null pointer from quiche fails construction at once rather than on
   * first use.
   */
  val pointer: Pointer = Quiche.library.quiche_config_new(QUIC_VERSION) ?: throw IllegalStateException("quiche_config_new failed")

  /**
   * Limits: 10,000,000 bytes per connection, 1,000,000 bytes per bidirectional stream each way,
   * 100 concurrent bidirectional streams. Passing 0 to verify_peer turns peer verification off.
   */
  fun setCommonSensibleOptions(idleTimeout: Duration) = with(Quiche.library) {
    quiche_config_set_max_idle_timeout(pointer, idleTimeout.toMillis())
    quiche_config_set_initial_max_data(pointer, 10_000_000)
    quiche_config_set_initial_max_stream_data_bidi_local(pointer, 1_000_000)
    quiche_config_set_initial_max_stream_data_bidi_remote(pointer, 1_000_000)
    quiche_config_set_initial_max_streams_bidi(pointer, 100)
    quiche_config_verify_peer(pointer, 0)
  }

  /** Sets the ALPN protocols, each as a length-prefixed string. */
  fun setSupportedProtocols(protocols: Array<String>) {
    // Each name is preceded by its length in one byte: ["h3"] becomes 2, 'h', '3'. The prefix
    // counts chars, so names must be ASCII and at most 255 long.
    val wire = protocols.flatMap { listOf(it.length.toByte()) + it.toByteArray().toList() }.toByteArray()
    "quiche_config_set_application_protos".assertQuicheError(
      Quiche.library.quiche_config_set_application_protos(pointer, wire, wire.size.toNativeSize()).toLong())
  }

  private companion object {
    const val QUIC_VERSION = 1
  }
}
