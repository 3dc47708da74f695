/*
 * Acts as a suspending function object that a coroutine launcher can call with its scope. Each
 * call takes one snapshot of the registry service's wires, turns it into display text and stores
 * that text in the model's transport speed property.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.platform.split.connection.widget.WireStatsPresentationUtil
import com.intellij.platform.split.connection.widget.WireStatsRegistryService
import kotlinx.coroutines.CoroutineScope

// Refreshes the transport speed text from the currently registered wires.
internal class ConnectionConfigInternalWidgetModelStartWireStatsUpdaterClosure(
  private val model: ConnectionConfigInternalWidgetModel
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The text is recomputed from the full wire list on every call, so the property reflects only
    // the latest invocation.
    model.transportSpeedStateProperty.set(
      WireStatsPresentationUtil.getWireStatsPresentableText(
        WireStatsRegistryService.getInstance().getRegisteredWires()
      )
    )
  }
}
