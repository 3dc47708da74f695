package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.application.EDT
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Holds the UI thread for the set artificial delay once per period, as a slow connection would. */
class ConnectionWidgetDelayableUiProcessor(private val scope: CoroutineScope) {
  /**
   * Volatile because setDelay may be called from any thread while the loop reads it on the UI
   * thread.
   */
  @Volatile
  private var uiDelay = Duration.ZERO

  fun setDelay(delay: Duration) {
    uiDelay = delay
  }

  /**
   * Runs on the UI thread on purpose, so the blocking sleep below stalls the UI itself. Cancel the
   * returned job to stop it.
   */
  fun launchUiDelaysProcessor(): Job = scope.launch(Dispatchers.EDT) {
    while (isActive) {
      // A zero or negative delay skips the sleep. Whole milliseconds truncate, so 1.9 ms sleeps 1
      // ms. With 30 ms set, the UI is held about 30 ms of every 130 ms.
      if (uiDelay.isPositive()) Thread.sleep(uiDelay.inWholeMilliseconds)
      // Suspends rather than sleeps, which frees the UI thread between holds and is where
      // cancellation ends the loop.
      delay(PERIOD)
    }
  }

  private companion object {
    val PERIOD = 100.milliseconds
  }
}
