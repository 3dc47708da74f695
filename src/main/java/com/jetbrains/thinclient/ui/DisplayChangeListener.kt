@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.thinclient.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import sun.awt.DisplayChangedListener
import sun.java2d.SunGraphicsEnvironment
import java.awt.GraphicsEnvironment

/** Runs [listener] whenever the displays change, while this lifetime lasts. */
fun Lifetime.addDisplayChangeListener(listener: () -> Unit) {
  // Outside a SunGraphicsEnvironment nothing is registered, so listener never runs.
  val environment = GraphicsEnvironment.getLocalGraphicsEnvironment() as? SunGraphicsEnvironment ?: return
  val displayListener = object : DisplayChangedListener {
    override fun displayChanged() = listener()
    override fun paletteChanged() {}
  }
  environment.addDisplayChangedListener(displayListener)
  // Removing on termination stops callbacks once the lifetime has ended.
  onTermination { environment.removeDisplayChangedListener(displayListener) }
}
