package com.jetbrains.thinclient.actions.internal

import kotlinx.coroutines.future.await
import java.util.concurrent.CompletableFuture

/**
 * Suspends until the given [CompletableFuture] of a transfer completes.
 */
internal class TransferWaiter(private val future: CompletableFuture<Unit>) {
    suspend operator fun invoke() {
        future.await()
    }
}
