package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import java.awt.Component

// What the top component of a configurable asks of the client's dialog.
internal class BackendRemoteSettingsHostCreateComponentComponentControllerClosure(
  private val model: TopComponentControllerModel,
  private val lifetime: Lifetime,
  private val host: BackendRemoteSettingsHost,
) : Configurable.TopComponentController {
  override fun setLeftComponent(component: Component?) {
    // Null clears the client's left component. Otherwise the component is transferred for the
    // lifetime of the top component.
    model.topLeftComponent.set(component?.let { createDirectTransferComponent(lifetime, host.session, it) })
  }

  override fun showProgress(start: Boolean) {
    // The flag is passed as-is: true starts the client's progress indicator and false stops it.
    model.showProgress.set(start)
  }
}

/**
 * Null when the configurable has no top component, and then none is shown.
 */
internal fun Configurable.asTopComponentProvider(): Configurable.TopComponentProvider? = this as? Configurable.TopComponentProvider
