package com.intellij.platform.split.connection.network.quic

import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await

/**
 * The block given to withTimeout: it suspends on the future without blocking a thread, so the
 * timeout can cancel the wait.
 */
internal class StunConnectorGetStunnedAddressStunnedAddressClosure(
  private val firstResponded: CompletableFuture<InetSocketAddress?>,
) : suspend (CoroutineScope) -> InetSocketAddress? {
  override suspend fun invoke(scope: CoroutineScope): InetSocketAddress? = firstResponded.await()
}
