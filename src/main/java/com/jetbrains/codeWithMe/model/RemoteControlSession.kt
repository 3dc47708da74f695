package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.platform.codeWithMe.lux.LxTextAntiAliasing
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

enum class FontType { UI, Editor, Monospaced }

/**
 * A data class, so equal settings give equal keys, and a key can serve as a map key.
 */
data class FontMetricsKey(
  val fontType: FontType,
  val style: Int,
  val fontSize: Float,
  val monitorScale: Float,
  val antiAliasing: LxTextAntiAliasing,
  val fractionalMetrics: Boolean,
)

/** Advances of the ASCII characters, and of one Han and one Hangul character. */
class CharacterAdvances(val ascii: FloatArray, val han: Float, val hangul: Float)

class FontMetrics(val key: FontMetricsKey, val advances: CharacterAdvances)

class RemoteTextRenderingProperties(
  val textAntiAliasing: LxTextAntiAliasing,
  val fractionalMetrics: Boolean,
  val editorTextAntiAliasing: LxTextAntiAliasing,
  val editorFractionalMetrics: Boolean,
  val fontMetrics: List<FontMetrics>,
)

/**
 * The session of a client that shows the host's windows: how the client renders text.
 */
class RemoteControlSession {
  /**
   * Starts null, so readers must handle the state before any properties are set.
   */
  val textRenderingProperties = Property<RemoteTextRenderingProperties?>(null)
  /**
   * A signal, not a property: each firing carries its metrics and none is kept.
   */
  val additionalFontMetrics = Signal<List<FontMetrics>>()
}
