/*
 * Polls the tab's logs every two seconds and writes them into the text control on the UI thread.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.tab

import com.intellij.openapi.rd.util.launchOnUi
import com.jetbrains.ide.model.uiautomation.BeTextControlWithLanguage
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Every two seconds copies the tab's logs into the text control on the UI thread.
 */
internal class OutputGatewayTabGetControlClosure(
  private val tab: OutputGatewayTab,
  private val lifetime: Lifetime,
  private val textControl: BeTextControlWithLanguage,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Runs until the calling coroutine is cancelled, which delay surfaces as a cancellation
    // exception.
    while (true) {
      delay(2000)
      val logs = tab.getLogs()
      // Joining waits for each UI write to finish before the next delay, so writes never pile up.
      lifetime.launchOnUi {
        textControl.textControl.text.set(logs)
      }.join()
    }
  }
}
