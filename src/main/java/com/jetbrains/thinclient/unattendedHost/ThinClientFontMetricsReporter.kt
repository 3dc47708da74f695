/*
 * Measures character advance widths (ASCII 0–127, plus one Han and one Hangul glyph) for the UI,
 * editor and monospaced fonts. It does this for each distinct monitor scale and each relevant
 * anti-aliasing and fractional-metrics combination, then publishes the results to a remote control
 * session. initialize wires display, look-and-feel, colour-scheme and registry listeners, and each
 * of them ends in updateFontMetrics, which rebuilds the whole set and resets sentMetricsKeys to
 * match it. Separately, onMisSizedTextRendering collects keys for text drawn with a known font
 * family into one batch per event-queue turn. sendMetricsIfNotYet then measures only keys not yet
 * delivered and fires them on additionalFontMetrics. The companion object holds the string tables
 * that decryptString reads for font names, keys and log text.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.thinclient.unattendedHost

import com.intellij.ide.ui.AntialiasingType
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.FontFamilyService
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.ui.AppUIUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.JBR
import com.jetbrains.codeWithMe.model.CharacterAdvances
import com.jetbrains.codeWithMe.model.FontMetrics
import com.jetbrains.codeWithMe.model.FontMetricsKey
import com.jetbrains.codeWithMe.model.FontType
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.codeWithMe.model.RemoteTextRenderingProperties
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsAwtHint
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsEnabled
import com.jetbrains.rd.platform.codeWithMe.lux.textAntiAliasingHintToLx
import com.jetbrains.rd.platform.codeWithMe.lux.toAwtHint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import java.awt.Font
import java.awt.Graphics2D
import java.awt.GraphicsEnvironment
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.geom.AffineTransform
import javax.swing.SwingUtilities
import javax.swing.UIManager
import kotlin.math.roundToInt
import sun.java2d.SunGraphicsEnvironment

class ThinClientFontMetricsReporter : ThinClientFontMetricsReporterBase {
  /**
   * Every width measurement goes through this accessor: getMetrics for a font and render context,
   * then codePointWidth for single code points.
   */
  private val fontMetricsAccessor = JBR.getFontMetricsAccessor()
  /**
   * Read once at construction; updateMonitorScales queries its screen devices each time it runs.
   */
  private val graphicsEnvironment: SunGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment() as SunGraphicsEnvironment
  
  /**
   * Holds the distinct, sorted monitor scales; initialize subscribes updateFontMetrics to changes
   * of this value.
   */
  private val monitorScales = Property<List<Double>>(emptyList())
  
  private fun updateMonitorScales() {
    // Only the horizontal scale of each screen's default transform is used, so scaleX and scaleY
    // are assumed equal.
    val scales = graphicsEnvironment.screenDevices.map { it.defaultConfiguration.defaultTransform.scaleX }
    // Deduplicating and sorting makes, for example, screens at 2.0, 1.0 and 2.0 yield [1.0, 2.0],
    // so each scale is measured once regardless of device order.
    monitorScales.value = scales.distinct().sorted()
  }
  
  /**
   * the default font size for AI panel
   */
  private fun aiPanelDefaultFontSize(baseUiFontSize: Float): Float =
    (baseUiFontSize * 1.1f).roundToInt().toFloat()
  
  /**
   * Size/style pairs measured for the UI font; with a base of 13 this yields 14 plain, 13 bold, 13
   * plain, 12 plain, 11 plain and 9 plain.
   */
  private fun typicallyUsedFontVariants(baseUiFontSize: Float) = listOf(
    // AI panel
    aiPanelDefaultFontSize(baseUiFontSize) to Font.PLAIN,
    baseUiFontSize to Font.BOLD,
    baseUiFontSize to Font.PLAIN,
    baseUiFontSize - 1 to Font.PLAIN,
    baseUiFontSize - 2 to Font.PLAIN,
    baseUiFontSize - 4 to Font.PLAIN,
  )
  
  private fun captureMetrics(
    fontType: FontType,
    font: Font,
    fontStyle: Int,
    fontSize: Float,
    transform: AffineTransform,
    editorAaHint: Any,
    fractionalMetricsHint: Any
  ): FontMetrics {
    // The render context combines the monitor scale with the hints, so the measured widths
    // correspond to how text is rasterised on that monitor with those settings.
    val fontRenderContext = FontRenderContext(transform, editorAaHint, fractionalMetricsHint)
    val javaFontMetrics = fontMetricsAccessor.getMetrics(font, fontRenderContext)
    // Produces 128 widths, indexed by code point 0–127.
    val advances = (0..127).map { fontMetricsAccessor.codePointWidth(javaFontMetrics, it) }.toFloatArray()
    // editor fonts are measured through their fallback font for the CJK advances
    val fallbackFont = if (fontType == FontType.Editor) {
      UIUtil.getFontWithFallback(font)
    }
    else font
    // For non-editor fonts this is the same font, so the Han and Hangul widths come from the font
    // itself.
    val fallbackFontMetrics = fontMetricsAccessor.getMetrics(fallbackFont, fontRenderContext)
    val jFontHan = fontMetricsAccessor.codePointWidth(fallbackFontMetrics, 19968) // 一
    val kFontHangul = fontMetricsAccessor.codePointWidth(fallbackFontMetrics, 44032) // 가
    // The key repeats the scale and hints in converted form; the same fields are rebuilt by
    // onMisSizedTextRendering and compared through the sent and scheduled sets.
    return FontMetrics(
      FontMetricsKey(
        fontType = fontType,
        style = fontStyle,
        fontSize = fontSize,
        monitorScale = transform.scaleX.toFloat(),
        antiAliasing = editorAaHint.textAntiAliasingHintToLx(),
        fractionalMetrics = fractionalMetricsHint.fractionalMetricsEnabled()
      ),
      CharacterAdvances(advances, jFontHan, kFontHangul)
    )
  }
  
  /**
   * Reads current UI and editor hints, then measures UI, editor and monospaced fonts only when
   * each matches an expected font name; a font that does not match contributes an empty list.
   */
  private fun getTextRenderingProperties(): RemoteTextRenderingProperties {
    // The boolean selects the editor scope (true) versus the UI scope (false).
    val uiAaHint = AntialiasingType.getKeyForCurrentScope(false)
    val uiFmHint = AppUIUtil.getAdjustedFractionalMetricsValue()
    val editorAaHint = AntialiasingType.getKeyForCurrentScope(true)
    val editorFmHint = UISettings.getEditorFractionalMetricsHint()
    val scales = monitorScales.value
    // Both hint lookups are dereferenced with !!, so a null key throws here before any
    // measurement.
    val textAntiAliasing = uiAaHint!!.textAntiAliasingHintToLx()
    val fractionalMetrics = uiFmHint.fractionalMetricsEnabled()
    val editorTextAntiAliasing = editorAaHint!!.textAntiAliasingHintToLx()
    val editorFractionalMetrics = editorFmHint.fractionalMetricsEnabled()
    
    logger.info(decryptString(949884562, -949896967, 949910341) + textAntiAliasing +
                decryptString(949884565, -949908368, 949910341) + fractionalMetrics +
                decryptString(949884564, -949889368, 949910341) + editorTextAntiAliasing +
                decryptString(949884567, -949897751, 949910341) + editorFractionalMetrics +
                decryptString(949884566, -949883991, 949910341) + scales)
    
    val defaultUIFont = UIManager.getFont(decryptString(949884569, 949897470, 949910341))
    
    // Each of the six variants is measured at every monitor scale, with one to three hint
    // combinations per scale.
    val uiFontMetrics = when {
      defaultUIFont.name == decryptString(949884568, 949895571, 949910341) -> {
        typicallyUsedFontVariants(defaultUIFont.size2D).flatMap { (fontSize, style) ->
          val font = defaultUIFont.deriveFont(style, fontSize)
          captureScaledMetrics(scales, this, editorAaHint, uiAaHint, editorFmHint, uiFmHint, FontType.UI, font, style, fontSize)
        }.also {
          // Distinct sizes are collected only for the log line.
          val fontSizes = it.map { fm -> fm.key.fontSize }.distinct()
          logger.info(decryptString(949884571, -949880667, 949910341) + defaultUIFont.name +
                      decryptString(949884570, -949910045, 949910341) + fontSizes)
        }
      }
      else -> {
        logger.info(decryptString(949884573, -949889251, 949910341))
        emptyList()
      }
    }
    
    val editorPreferences = EditorColorsManager.getInstance().globalScheme.fontPreferences
    val editorFontFamily = editorPreferences.fontFamily
    
    val editorFontMetrics = if (editorFontFamily == decryptString(949884574, -949901486, 949910341)) {
      // The set removes duplicate sizes, e.g. editor 13, UI 13 and panel 14 collapse to {13, 14}.
      val fontSizes = setOf(editorPreferences.getSize2D(editorFontFamily), defaultUIFont.size2D, aiPanelDefaultFontSize(defaultUIFont.size2D))
      val subFamilyRegular = editorPreferences.regularSubFamily
      val subFamilyBold = editorPreferences.boldSubFamily
      
      // Style values 0 through 3 cover plain, bold, italic and bold-italic, so each size yields
      // four fonts.
      fontSizes.flatMap { fontSize ->
        (0..(Font.BOLD or Font.ITALIC)).flatMap { fontStyle ->
          val font = FontFamilyService.getFont(editorFontFamily, subFamilyRegular, subFamilyBold, fontStyle, fontSize)
          captureScaledMetrics(scales, this, editorAaHint, uiAaHint, editorFmHint, uiFmHint, FontType.Editor, font, fontStyle, fontSize)
        }
      }.also {
        logger.info(decryptString(949884544, 949897607, 949910341) + editorFontFamily +
                    decryptString(949884547, -949884339, 949910341) + fontSizes)
      }
    }
    else {
      logger.info(decryptString(949884546, 949897097, 949910341))
      emptyList()
    }
    
    val monospaceFont = UIManager.getFont(decryptString(949884549, -949882166, 949910341))
    val monospaceFontSize = monospaceFont.size2D
    // Only the plain style at the font's own size is measured for the monospaced font.
    val monospaceFontMetrics = if (monospaceFont.name == decryptString(949884548, 949889587, 949910341)) {
      captureScaledMetrics(scales, this, editorAaHint, uiAaHint, editorFmHint, uiFmHint, FontType.Monospaced, monospaceFont, Font.PLAIN, monospaceFontSize).also {
        logger.info(decryptString(949884551, -949879969, 949910341) + monospaceFontSize)
      }
    }
    else {
      logger.info(decryptString(949884550, -949886579, 949910341))
      emptyList()
    }
    
    // Font metrics are concatenated in UI, editor, monospaced order.
    return RemoteTextRenderingProperties(
      textAntiAliasing,
      fractionalMetrics,
      editorTextAntiAliasing,
      editorFractionalMetrics,
      uiFontMetrics + editorFontMetrics + monospaceFontMetrics,
    )
  }
  
  override fun initialize(lifetime: Lifetime, session: RemoteControlSession) {
    // The message-bus connection and both registry listeners are bound to this disposable and end
    // with the lifetime.
    val disposable = lifetime.createNestedDisposable()
    
    // Display changes are moved to the event thread before the scales are recomputed.
    lifetime.addDisplayChangeListener { UIUtil.invokeLaterIfNeeded { updateMonitorScales() } }
    // Scales are filled before subscribing, so the first metrics computed after subscription see
    // real monitor scales rather than the empty initial list.
    updateMonitorScales()
    
    monitorScales.advise(lifetime) {
      updateFontMetrics(session)
    }
    ApplicationManager.getApplication().messageBus.connect(disposable).also {
      it.subscribe(LafManagerListener.TOPIC, LafManagerListener { updateFontMetrics(session) })
      it.subscribe(EditorColorsManager.TOPIC, EditorColorsListener { updateFontMetrics(session) })
    }
    // Registry callbacks are moved to the event thread with invokeOnEdt before the metrics are
    // recomputed.
    Registry.get(decryptString(901340082, -901337514, 901330554)).addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        AppUIUtil.invokeOnEdt { updateFontMetrics(session) }
      }
    }, disposable)
    Registry.get(decryptString(901340083, -901343897, 901330554)).addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        AppUIUtil.invokeOnEdt { updateFontMetrics(session) }
      }
    }, disposable)
  }
  
  /**
   * Called with the graphics state of text that was drawn; records a key for it so that matching
   * metrics can be sent later in a batch.
   */
  override fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D) {
    // Disabled unless the registry flag is set; the default is false.
    if (!Registry.`is`(decryptString(-175503872, 175483226, -175477813), false)) return
    
    val font = g.font
    
    // Any font family other than the three expected ones is ignored.
    val fontType = when (font.family) {
      decryptString(-175503809, -175487787, -175477813) -> FontType.UI
      decryptString(-175503811, -175500399, -175477813) -> FontType.Editor
      decryptString(-175503810, 175479480, -175477813) -> FontType.Monospaced
      else -> return
    }
    val fontStyle = font.style
    val fontSize = font.size2D
    
    val monitorScale = g.deviceConfiguration.defaultTransform.scaleX.toFloat()
    val antiAliasing = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING).textAntiAliasingHintToLx()
    val fractionalMetrics = g.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS).fractionalMetricsEnabled()
    
    val scheduledKey = FontMetricsKey(fontType, fontStyle, fontSize, monitorScale, antiAliasing, fractionalMetrics)
    
    // The emptiness check comes before add, so only the first key of a batch posts a flush. For
    // example, keys A, B and A arriving in one turn post one task carrying {A, B}; the second A
    // returns at the add.
    val shouldSchedule = scheduledMetricsKeys.isEmpty()
    if (!scheduledMetricsKeys.add(scheduledKey)) return
    if (shouldSchedule) {
      SwingUtilities.invokeLater {
        // The set is cleared only after sending, so keys that arrive before the task runs join
        // this batch.
        sendMetricsIfNotYet(session, scheduledMetricsKeys)
        scheduledMetricsKeys.clear()
      }
    }
  }
  
  /**
   * Keys the remote side already has, from either the full update or an additional send;
   * updateFontMetrics resets it.
   */
  private val sentMetricsKeys = mutableSetOf<FontMetricsKey>()
  private val scheduledMetricsKeys = mutableSetOf<FontMetricsKey>()
  
  private fun sendMetricsIfNotYet(session: RemoteControlSession, metricsKeys: Collection<FontMetricsKey>) {
    val newMetrics = mutableListOf<FontMetrics>()
    for (key in metricsKeys) {
      // add returns false for an already-sent key, which is skipped; a new key is marked sent
      // before it is measured.
      if (!sentMetricsKeys.add(key)) {
        if (logger.isDebugEnabled) logger.debug(decryptString(1678898348, -1678885567, 1678874960) + key +
                                                decryptString(1678898349, -1678896302, 1678874960), null)
        continue
      }
      val font = when (key.fontType) {
        // The font is rebuilt from the key's type, style and size rather than taken from the
        // Graphics2D.
        FontType.UI -> UIManager.getFont(decryptString(1678898337, -1678872046, 1678874960)).deriveFont(key.style, key.fontSize)
        FontType.Editor -> {
          val editorPreferences = EditorColorsManager.getInstance().globalScheme.fontPreferences
          // The family comes from the string table, while the sub-families come from the current
          // editor preferences.
          FontFamilyService.getFont(decryptString(1678898342, 1678893322, 1678874960), editorPreferences.regularSubFamily, editorPreferences.boldSubFamily, key.style, key.fontSize)
        }
        FontType.Monospaced -> {
          UIManager.getFont(decryptString(1678898338, -1678895007, 1678874960)).deriveFont(key.style, key.fontSize)
        }
      }
      val scale = key.monitorScale.toDouble()
      // The transform and hints are rebuilt from the key so the measurement reproduces the
      // reported rendering state.
      val transform = AffineTransform.getScaleInstance(scale, scale)
      val aaHint = key.antiAliasing.toAwtHint()
      val fmHint = key.fractionalMetrics.fractionalMetricsAwtHint()
      val metrics = captureMetrics(key.fontType, font, key.style, key.fontSize, transform, aaHint, fmHint)
      logger.info(decryptString(1678898339, 1678899700, 1678874960) + key)
      newMetrics.add(metrics)
    }
    // Nothing is fired when every key was already sent.
    if (newMetrics.isNotEmpty()) {
      session.additionalFontMetrics.fire(newMetrics)
    }
  }
  
  /**
   * Returns one entry per scale per hint variant, in scale order; the main variant always comes
   * first.
   */
  private fun captureScaledMetrics(
    scales: List<Double>,
    reporter: ThinClientFontMetricsReporter,
    editorAaHint: Any?,
    uiAaHint: Any?,
    editorFmHint: Any,
    uiFmHint: Any,
    fontType: FontType,
    font: Font,
    style: Int,
    fontSize: Float
  ) = scales.flatMap { scale ->
    val transform = AffineTransform.getScaleInstance(scale, scale)
    // Editor fonts use the editor hints as the main pair; UI and monospaced fonts use the UI
    // hints.
    val mainAAHint = if (fontType == FontType.Editor) editorAaHint else uiAaHint
    val mainFMHint = if (fontType == FontType.Editor) editorFmHint else uiFmHint
    
    // antialiasing and fractional metrics combinations to capture
    val variants = mutableListOf<Pair<Any, Any>>(mainAAHint!! to mainFMHint)
    // A UI font whose editor fractional-metrics hint differs also gets (ui AA, editor FM). An
    // editor font gets (ui AA, ui FM) when either hint differs. Monospaced fonts never reach this
    // branch.
    if ((fontType != FontType.Monospaced && editorFmHint != uiFmHint) || (fontType == FontType.Editor && editorAaHint != uiAaHint)) {
      variants.add(uiAaHint!! to if (fontType == FontType.Editor) uiFmHint else editorFmHint)
    }
    // When both hints differ, an editor font yields three variants: (editor AA, editor FM), (ui
    // AA, ui FM) and (ui AA, editor FM).
    if (fontType == FontType.Editor && editorAaHint != uiAaHint && editorFmHint != uiFmHint) {
      variants.add(uiAaHint!! to editorFmHint)
    }
    variants.map { (aa, fm) ->
      reporter.captureMetrics(fontType, font, style, fontSize, transform, aa, fm)
    }
  }
  
  /**
   * Disabled unless the registry flag is set; the default is false.
   */
  private fun updateFontMetrics(session: RemoteControlSession) {
    if (!Registry.`is`(decryptString(-207716714, 207739052, -207744152), false)) return
    
    val textRenderingProperties = getTextRenderingProperties()
    session.textRenderingProperties.set(textRenderingProperties)
    // Resetting to exactly the published keys means later reports send only keys missing from this
    // set.
    sentMetricsKeys.clear()
    for (metrics in textRenderingProperties.fontMetrics) {
      sentMetricsKeys.add(metrics.key)
    }
  }
  
  companion object {
    /**
     * Seven per-position values, applied cyclically as i % 7 while segments are unpacked.
     */
    private val SEGMENT_KEYS = intArrayOf(8, 121, 49, 99, 113, 39, 74)
    
    /**
     * A 256-entry table indexed by the low byte of an entry's first character; it gives the shift
     * subtracted from both running keys.
     */
    private val KEY_TABLE = intArrayOf(
      47, 124, 238, 208, 92, 69, 170, 216, 46, 26, 189, 230, 102, 145, 222, 254,
      237, 126, 93, 123, 105, 150, 117, 120, 25, 71, 57, 200, 164, 225, 33, 239,
      115, 95, 244, 65, 193, 220, 11, 12, 249, 190, 158, 29, 165, 78, 16, 103,
      76, 221, 91, 13, 70, 219, 211, 89, 235, 250, 227, 196, 234, 67, 62, 90,
      131, 74, 141, 247, 127, 229, 0, 181, 135, 174, 9, 147, 160, 106, 180, 154,
      72, 159, 233, 130, 19, 142, 214, 183, 58, 110, 186, 122, 206, 66, 18, 162,
      203, 32, 61, 68, 101, 75, 10, 49, 108, 125, 112, 223, 184, 205, 80, 236,
      149, 201, 187, 118, 128, 171, 42, 218, 97, 246, 98, 111, 146, 73, 213, 217,
      55, 253, 129, 242, 202, 224, 4, 163, 199, 113, 185, 48, 175, 157, 228, 88,
      148, 231, 44, 1, 56, 60, 24, 177, 8, 182, 139, 137, 255, 134, 191, 132,
      114, 36, 22, 172, 59, 30, 54, 50, 169, 20, 109, 83, 100, 197, 173, 45,
      251, 17, 52, 188, 176, 212, 86, 99, 51, 121, 153, 53, 248, 166, 144, 64,
      133, 34, 178, 116, 252, 63, 38, 226, 136, 7, 27, 85, 94, 43, 240, 152,
      207, 79, 215, 87, 179, 245, 14, 194, 241, 96, 143, 192, 198, 21, 195, 209,
      35, 3, 167, 39, 168, 77, 82, 31, 151, 210, 204, 41, 140, 104, 119, 6,
      40, 37, 84, 107, 161, 155, 23, 2, 5, 28, 138, 156, 81, 232, 243, 15,
    )
    
    /**
     * Both arrays have the same 45 slots; the second is filled lazily by decryptString and then
     * reused.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>
    
    init {
      val strings = arrayOfNulls<String>(45)
      val count = unpackStrings("", 70, 25, strings, 0)
      unpackStrings("", 2, 17, strings, count)
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(45)
    }
    
    // the packed text holds length-prefixed segments, the first segment's length is passed separately
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor SEGMENT_KEYS[i % 7])).toChar()
        }
        into[count++] = String(chars).intern()
        position += length
        if (position >= packed.length) return count
        length = packed[position].code
        position++
      }
    }
    
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The slot is index xor seed xor a constant, limited to 16 bits.
      val slot = (index xor seed xor 0x6dd4) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The first stored character chooses a table shift.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - shift
        // Wraps into 0–255, e.g. 5 minus a shift of 9 gives -4, which becomes 252.
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        // Even and odd positions use separate running keys. After each character a key is rotated
        // right by three bits within one byte and XORed with the character just produced; e.g.
        // 0x10 rotates to 0x02.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The result is cached, so later calls with the same slot skip this work.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
