package com.jetbrains.rdserver.lux.local

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.AcceptBehavior
import java.awt.Component
import java.awt.Container
import javax.swing.JComponent

/**
 * Walks the components of a bound LUX window and lets the first binder that accepts each one send it to the client as
 * a local component; a component bound with [AcceptBehavior.ACCEPT_SKIP_SUBTREE] is sent with all it holds.
 */
object LuxBackendLocalBindingManager {
  fun bindLocalComponentsIfNeeded(lifetime: Lifetime, adapter: LuxComponentAdapter) {
    val binders = LuxBackendLocalBinder.EP_NAME.extensionList
    // With no binders registered, the window tree is not walked at all.
    if (binders.isEmpty()) return
    bind(lifetime, adapter.window, adapter, binders)
  }

  private fun bind(lifetime: Lifetime, component: Component, adapter: LuxComponentAdapter, binders: List<LuxBackendLocalBinder>) {
    if (component is JComponent) {
      for (binder in binders) {
        val behavior = binder.accept(component, adapter)
        if (behavior == AcceptBehavior.DO_NOT_ACCEPT) continue
        // A null binding still counts as accepted: later binders are not asked, and
        // ACCEPT_SKIP_SUBTREE still skips the children.
        binder.bind(lifetime, component, adapter)?.let { adapter.addLocalComponent(lifetime, it.model) }
        if (behavior == AcceptBehavior.ACCEPT_SKIP_SUBTREE) return
        break
      }
    }
    // Components that are not JComponents are never offered to binders, but their children are
    // still walked.
    if (component is Container) component.components.forEach { bind(lifetime, it, adapter, binders) }
  }
}
