// Stand-in for the host platform's alarm: runs requests on the event dispatch thread after a delay, until it or its
// parent disposable is disposed.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

open class Alarm(parentDisposable: Disposable) : Disposable {
  @Volatile
  var isDisposed: Boolean = false
    private set

  init {
    Disposer.register(parentDisposable, this)
  }

  /**
   * Ignores modalityState; the platform's Alarm runs requests under it.
   */
  fun addRequest(request: () -> Unit, delayMillis: Int, modalityState: ModalityState) {
    if (isDisposed) return
    timer.schedule({ SwingUtilities.invokeLater { if (!isDisposed) request() } }, delayMillis.toLong(), TimeUnit.MILLISECONDS)
  }

  override fun dispose() {
    isDisposed = true
  }

  private companion object {
    val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "Alarm").apply { isDaemon = true } }
  }
}
