package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.ConfigurableGroup
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import java.util.IdentityHashMap
import javax.swing.JComponent

/** The components of the configurables whose options the client's settings search points at. */
internal class BackendSpotlightsManager(private val project: Project?,
                                        private val groups: List<ConfigurableGroup>,
                                        private val settingsSession: RemoteSettingsSession,
                                        private val lifetime: Lifetime,
                                        private val scope: CoroutineScope) {
  /**
   * Keyed by identity, so two configurables that compare equal still keep separate components.
   */
  private val components = IdentityHashMap<Configurable, JComponent>()

  fun installSpotlightPainter(component: JComponent, configurable: Configurable, lifetime: Lifetime) {
    synchronized(components) { components[configurable] = component }
    // Removes the entry only if it still maps to this component, so an earlier lifetime ending
    // cannot drop a later install for the same configurable.
    lifetime.onTermination { synchronized(components) { components.remove(configurable, component) } }
  }
}
