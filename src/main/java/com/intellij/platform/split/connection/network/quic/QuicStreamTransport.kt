package com.intellij.platform.split.connection.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.coroutines.Named
import com.intellij.platform.split.connection.property.SynchronizedProperty
import java.util.concurrent.BlockingDeque

/**
 * Internal, so every file in this package logs under the QuicStreamTransport category.
 */
internal val logger: Logger = Logger.getInstance(QuicStreamTransport::class.java)

/** A QUIC stream: bytes to send and received ones in queues, and a queue that wakes its worker up. */
abstract class QuicStreamTransport : Named {
  abstract val connected: SynchronizedProperty
  abstract val receivedQueue: BlockingDeque<ByteArray>
  abstract val toSendQueue: BlockingDeque<ByteArray>
  abstract val wakeupQueue: BlockingDeque<Boolean>
}

/**
 * Carries only a message and no cause.
 */
class QuicTimeoutException(message: String) : Exception(message)
