// Stand-in for the rd UI layer's conversion of a Swing icon to its protocol model: the icon painted into a PNG.
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import javax.swing.Icon

fun Icon.toModel(): IconModel {
  val image = BufferedImage(iconWidth.coerceAtLeast(1), iconHeight.coerceAtLeast(1), BufferedImage.TYPE_INT_ARGB)
  val graphics = image.createGraphics()
  try {
    paintIcon(null, graphics, 0, 0)
  }
  finally {
    graphics.dispose()
  }
  val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
  return IconModel(iconWidth, iconHeight, png)
}
