// Stand-in for the host toolkit's graphics environment: the screens of this machine (none when headless).
package com.intellij.platform.impl.toolkit

import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Rectangle

class IdeGraphicsEnvironment private constructor() {
  /** The configuration of the screen that holds most of [bounds], or null when there is no screen. */
  fun findGraphicsConfigurationFor(bounds: Rectangle): GraphicsConfiguration? {
    if (GraphicsEnvironment.isHeadless()) return null
    return GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.map { it.defaultConfiguration }
      .maxByOrNull { gc -> gc.bounds.intersection(bounds).let { if (it.isEmpty) 0 else it.width * it.height } }
  }

  companion object {
    private val instance = IdeGraphicsEnvironment()

    @JvmStatic
    fun getInstance(): IdeGraphicsEnvironment = instance
  }
}
