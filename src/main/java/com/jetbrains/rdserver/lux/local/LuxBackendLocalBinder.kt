package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import javax.swing.JComponent

/**
 * Sends components of a LUX window to the client as local components of its own, instead of their pixels.
 */
interface LuxBackendLocalBinder {
  /**
   * ACCEPT binds the component and still walks its children, ACCEPT_SKIP_SUBTREE binds it and
   * skips its children, and DO_NOT_ACCEPT hands it on to the next binder.
   */
  enum class AcceptBehavior { ACCEPT, ACCEPT_SKIP_SUBTREE, DO_NOT_ACCEPT }

  /** The local component [model] that the client shows over [hostComponent]. */
  class BindingInfo(val model: LxLocalComponent, val hostComponent: JComponent)

  /**
   * Asked once for each JComponent. Only the first binder that does not answer DO_NOT_ACCEPT gets
   * bind called.
   */
  fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior

  /** Binds [component] for as long as [lifetime] lives; null when it can't be bound. */
  fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo?

  companion object {
    val EP_NAME: ExtensionPointName<LuxBackendLocalBinder> = ExtensionPointName("com.jetbrains.rdserver.luxBackendLocalBinder")
  }
}
