package com.jetbrains.thinclient.options

import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

/** Asks the backend for the page's content while the page is shown, and lets it go when it is hidden. */
internal class ThinClientRemoteConfigurableCreateComponentClosure(private val configurable: ThinClientRemoteConfigurable) : AncestorListener {
  /**
   * Shows the loading panel before asking for content, so the page is not blank while the backend
   * answers. The top component is asked for only when the page is available.
   */
  override fun ancestorAdded(event: AncestorEvent?) {
    configurable.isLoadingPanelVisible = true
    configurable.requestContent()
    if (configurable.isAvailable) configurable.requestTopComponent()
  }

  /**
   * Runs on every hide, so each new showing asks the backend for the content again.
   */
  override fun ancestorRemoved(event: AncestorEvent?) {
    configurable.isLoadingPanelVisible = false
    configurable.disposeContentComponentIfPossible()
    configurable.disposeTopComponentIfPossible()
  }

  override fun ancestorMoved(event: AncestorEvent?) {}
}

/** Lets the page's content go once it is pushed out of the components cache. */
internal class ThinClientRemoteConfigurableRequestContentClosure(private val configurable: ThinClientRemoteConfigurable) : () -> Unit {
  override fun invoke() = configurable.disposeContentComponentIfPossible()
}

/** Lets the page's top component go once it is pushed out of the components cache. */
internal class ThinClientRemoteConfigurableRequestTopComponentClosure(private val configurable: ThinClientRemoteConfigurable) : () -> Unit {
  override fun invoke() = configurable.disposeTopComponentIfPossible()
}
