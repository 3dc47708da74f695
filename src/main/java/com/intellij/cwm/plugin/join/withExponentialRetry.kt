package com.intellij.cwm.plugin.join

import kotlinx.coroutines.delay

/** Runs [block] up to [attempts] times, waiting 1 s, then [factor] times longer, between failed tries. */
suspend fun <T> withExponentialRetry(factor: Double, attempts: Int, block: suspend () -> T): T {
  // Milliseconds. With factor 2 and 4 attempts the waits are 1000, 2000 and 4000 ms.
  var wait = 1000.0
  // With attempts of 1 or less, no retry runs and block is tried just once below.
  repeat(attempts - 1) {
    try {
      return block()
    }
    catch (e: kotlinx.coroutines.CancellationException) {
      // Rethrown so that cancelling the coroutine stops the retries.
      throw e
    }
    catch (_: Exception) {
      delay(wait.toLong())
      wait *= factor
    }
  }
  // The last try is not caught, so its exception reaches the caller.
  return block()
}
