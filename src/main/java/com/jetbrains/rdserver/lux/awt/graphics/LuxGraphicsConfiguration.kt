package com.jetbrains.rdserver.lux.awt.graphics

import java.awt.GraphicsConfiguration
import java.awt.GraphicsDevice
import java.awt.Rectangle
import java.awt.geom.AffineTransform
import java.awt.image.ColorModel

/**
 * The graphics configuration of a client screen that a LUX window is shown on: its bounds and scale.
 */
class LuxGraphicsConfiguration(private val bounds: Rectangle, val scale: Double) : GraphicsConfiguration() {
  private val device = object : GraphicsDevice() {
    override fun getType(): Int = TYPE_RASTER_SCREEN
    // The ID holds bounds and scale, so equal configurations share an ID.
    override fun getIDstring(): String = "lux:${bounds.x},${bounds.y},${bounds.width}x${bounds.height}@$scale"
    override fun getConfigurations(): Array<GraphicsConfiguration> = arrayOf(this@LuxGraphicsConfiguration)
    override fun getDefaultConfiguration(): GraphicsConfiguration = this@LuxGraphicsConfiguration
  }

  override fun getDevice(): GraphicsDevice = device
  override fun getColorModel(): ColorModel = ColorModel.getRGBdefault()
  override fun getColorModel(transparency: Int): ColorModel = ColorModel.getRGBdefault()
  override fun getDefaultTransform(): AffineTransform = AffineTransform.getScaleInstance(scale, scale)
  override fun getNormalizingTransform(): AffineTransform = AffineTransform()
  override fun getBounds(): Rectangle = Rectangle(bounds)

  /**
   * Equality is by bounds and scale, so a fresh instance for the same screen matches an old one.
   * hashCode uses the same two fields.
   */
  override fun equals(other: Any?): Boolean = other is LuxGraphicsConfiguration && other.bounds == bounds && other.scale == scale
  override fun hashCode(): Int = bounds.hashCode() * 31 + scale.hashCode()
  override fun toString(): String = device.iDstring
}
