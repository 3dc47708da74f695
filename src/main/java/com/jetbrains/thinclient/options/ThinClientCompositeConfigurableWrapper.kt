package com.jetbrains.thinclient.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import javax.swing.JComponent

/**
 * A backend page with a child page of the client added under it.
 */
class ThinClientCompositeConfigurableWrapper(
  private val remote: ThinClientRemoteConfigurable,
  private val child: Configurable,
) : HierarchicalConfigurable by remote {
  /**
   * Holds exactly one child; addChild returns a new wrapper whose child replaces this one.
   */
  val children: List<Configurable> get() = listOf(child)

  /**
   * Explicit so the remote page builds the component; everything else is delegated.
   */
  override fun createComponent(): JComponent? = remote.createComponent()

  override fun addChild(configurable: Configurable?): HierarchicalConfigurable =
    if (configurable == null) this else ThinClientCompositeConfigurableWrapper(remote, configurable)
}
