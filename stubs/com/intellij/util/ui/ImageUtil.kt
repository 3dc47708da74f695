// Stand-in for the host platform's image helper: an image for a graphics configuration.
package com.intellij.util.ui

import java.awt.GraphicsConfiguration
import java.awt.image.BufferedImage

object ImageUtil {
  /**
   * Ignores gc; the platform's ImageUtil gives a HiDPI image for a scaled gc.
   */
  @JvmStatic
  fun createImage(gc: GraphicsConfiguration?, width: Int, height: Int, type: Int): BufferedImage = BufferedImage(width, height, type)
}
