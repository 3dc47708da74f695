/*
 * Builds Be UI model controls from Swing component state: it copies visibility, enabled and focus
 * flags, tooltips, insets, borders, size constraints and mnemonic text onto BeControl and
 * BeAbstractText instances. Conversion context decides which borders and size constraints are
 * carried over. It can also fire a synthetic left click on a component and check whether a
 * component sits in a modal or settings-host window. A small string table is filled in the
 * initializer and decoded lazily by decodeString, so the initializer must run before any decoded
 * lookup.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeInsight.codeVision.ui.popup.layouter.center
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ClickListener
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.ReflectionHelper
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import org.jetbrains.annotations.Nls
import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.lang.reflect.InvocationTargetException
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.UIResource

object ComponentConverterUtil {

  // Per-character mask used when unpacking the encoded string table.
  private val UNPACK_MASK = intArrayOf(32, 92, 4, 113, 70, 53, 61)

  // Substitution table used when decoding an entry of the string table.
  private val CHAR_SUBSTITUTION = intArrayOf(
    158, 190, 58, 216, 72, 26, 210, 249, 44, 8, 199, 18, 202, 29, 122, 131,
    101, 227, 148, 194, 0, 254, 10, 171, 115, 95, 231, 41, 39, 170, 132, 187,
    247, 201, 84, 221, 147, 183, 56, 151, 223, 164, 181, 250, 14, 220, 168, 155,
    70, 113, 3, 17, 145, 22, 165, 57, 88, 169, 162, 86, 55, 123, 30, 180,
    40, 15, 61, 49, 53, 81, 33, 110, 80, 200, 13, 204, 128, 16, 59, 133,
    217, 1, 45, 192, 141, 239, 102, 137, 20, 103, 207, 157, 111, 234, 71, 93,
    54, 215, 114, 198, 43, 52, 166, 230, 144, 96, 64, 245, 98, 117, 226, 104,
    150, 69, 119, 67, 235, 2, 66, 242, 77, 138, 206, 149, 107, 177, 233, 118,
    153, 211, 37, 228, 224, 252, 12, 73, 185, 75, 76, 63, 35, 178, 7, 78,
    246, 60, 173, 34, 184, 28, 240, 253, 218, 222, 251, 179, 161, 135, 188, 136,
    51, 124, 127, 219, 47, 23, 82, 232, 100, 172, 79, 85, 134, 83, 46, 92,
    87, 105, 19, 129, 197, 11, 25, 229, 244, 106, 238, 36, 65, 196, 130, 120,
    186, 142, 90, 174, 89, 38, 32, 175, 5, 176, 4, 248, 160, 236, 212, 189,
    167, 109, 159, 108, 195, 62, 27, 154, 68, 6, 143, 214, 241, 203, 139, 74,
    126, 91, 121, 94, 209, 24, 152, 225, 243, 205, 48, 116, 99, 31, 125, 191,
    140, 163, 112, 193, 208, 97, 50, 255, 156, 146, 9, 237, 213, 182, 21, 42
  )

  /**
   * Holds at most 20 entries; unpackStrings appends to it and decodeString reads it by index.
   */
  private val encodedStrings = arrayOfNulls<String>(20)
  /**
   * Cache parallel to encodedStrings by index, filled on first lookup by decodeString.
   */
  private val decodedStrings = arrayOfNulls<String>(20)

  init {
    val count = unpackStrings("", 6, 93, 0)
    unpackStrings("", 33, 114, count)
  }

  // Splits a packed blob of length-prefixed chunks into the encoded string table.
  private fun unpackStrings(packed: String, firstLength: Int, key: Int, start: Int): Int {
    var count = start
    var length = firstLength
    var offset = -1
    // Offset starts at -1 so the first increment lands on 0; afterwards each increment steps past
    // the length character that precedes the next chunk.
    while (true) {
      offset++
      val chars = packed.substring(offset, offset + length).toCharArray()
      var index = 0
      do {
        // The mask cycles every 7 characters, so character 8 uses UNPACK_MASK[1]; with key 93 that
        // is 93 xor 92 = 1.
        chars[index] = (chars[index].code xor (key xor UNPACK_MASK[index % 7])).toChar()
        index++
      } while (index < chars.size)
      // The running count is returned, so a second call continues filling after the entries
      // written by the first.
      encodedStrings[count++] = String(chars).intern()
      offset += length
      if (offset >= packed.length) return count
      // The character right after a chunk gives the length of the next chunk.
      length = packed[offset].code
    }
  }

  // Decodes an entry of the encoded string table, caching the result.
  private fun decodeString(id: Int, seed: Int, key: Int): String {
    // Only the low 16 bits are kept, and the result must fall in 0..19 or the table access throws.
    val index = (id xor key xor 0x1d8f) and 0xffff
    if (decodedStrings[index] == null) {
      val chars = encodedStrings[index]!!.toCharArray()
      // The low byte of the first encoded character selects a shift from the substitution table,
      // and that character is then decoded along with the rest.
      val shift = CHAR_SUBSTITUTION[chars[0].code and 0xff]
      val mixed = seed xor key
      // The low byte and the second byte of seed xor key each have the shift subtracted and are
      // wrapped into 0..255; for example 10 - 30 = -20 becomes 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate rolling keys, and each key is rotated and mixed with
      // the character just decoded, so each character depends on the earlier ones of the same
      // parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Later calls that map to this index return the cached value whatever seed and key they
      // pass.
      decodedStrings[index] = String(chars).intern()
    }
    return decodedStrings[index]!!
  }

  /**
   * The caller chooses what a hidden component maps to through invisibleState; the other three
   * properties are copied as they are.
   */
  fun BeControl.initDefaultProperties(component: JComponent, invisibleState: ControlVisibility = ControlVisibility.Hidden) {
    visible.set(component.getControlVisibility(invisibleState))
    enabled.set(component.isEnabled)
    focusable.set(component.isFocusable)
    tooltip.set(component.toolTipText)
  }

  fun Component.getControlVisibility(invisibleState: ControlVisibility = ControlVisibility.Hidden): ControlVisibility {
    return when {
      // Only the component's own visible flag is checked, not whether its parents are showing.
      !isVisible -> invisibleState
      else -> ControlVisibility.Visible
    }
  }

  fun Insets.isEmpty(): Boolean {
    return left == 0 && top == 0 && right == 0 && bottom == 0
  }

  fun BeControl.withMargin(insets: Insets): BeControl {
    // All-zero insets return the same control, so no margin wrapper is added.
    if (insets.isEmpty()) {
      return this
    }

    // JBInsets values go through BeUtil.descale, while plain Insets are passed on unchanged.
    if (insets is JBInsets) {
      return this.withMargin(BeMarginsBuilder.margin(
        BeUtil.descale(insets.left),
        BeUtil.descale(insets.top),
        BeUtil.descale(insets.right),
        BeUtil.descale(insets.bottom)
      ))
    }

    return this.withMargin(BeMarginsBuilder.margin(insets.left, insets.top, insets.right, insets.bottom))
  }

  /**
   * Unlike withMargin, this does not descale JBInsets values.
   */
  fun Insets.toBeMargin(): BeMargin {
    return BeMarginsBuilder.margin(left, top, right, bottom)
  }

  fun String.toBeLabel(): BeLabel {
    return BeLabel(false).also { it.text.set(this) }
  }

  private fun Component.doNotConvertBorder(conversionContext: BeConversionContext): Boolean {
    // Toolbars and editor components are never converted; trees are skipped only inside a scroll
    // pane; any other component is skipped only when it is hidden inside a tree grid.
    return when (this) {
      is ActionToolbar -> true
      is EditorComponentImpl -> true
      is JTree -> conversionContext == BeConversionContext.SCROLL_PANE
      else -> !isVisible && conversionContext == BeConversionContext.TREE_GRID
    }
  }

  fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
    if (component.doNotConvertBorder(conversionContext)) {
      return this
    }

    // A component without a border keeps the control unchanged.
    val border = component.border ?: return this

    if (border is IdeaTitledBorder) {
      // A titled border keeps its title, uses the left inside inset as its offset and turns the
      // outside insets into a margin.
      return withBorder(BeTitledBorder(border.title, border.insideInsets.left, border.outsideInsets.toBeMargin()))
    }

    if (border is NamedBorder) {
      when (border.name) {
        // status bar widget borders are not converted to margins
        JBUI.CurrentTheme.StatusBar.Widget.borderName(),
        JBUI.CurrentTheme.StatusBar.Widget.iconBorderName() -> return this
      }
    }

    // Any other border contributes its insets as a margin, and all-zero insets leave the control
    // unchanged.
    return withMargin(border.getBorderInsets(component))
  }

  private fun BeConversionContext.shouldConvertSizeConstraints(): Boolean {
    return when (this) {
      // Only popups and tree grids carry explicit size constraints.
      BeConversionContext.POPUP, BeConversionContext.TREE_GRID -> true
      else -> false
    }
  }

  fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
    fun Dimension.isNotEmpty(): Boolean = width > 0 && height > 0

    if (!conversionContext.shouldConvertSizeConstraints()) {
      return this
    }

    var control = this

    // A size is applied only if it was set explicitly and both sides are positive, so a preferred
    // size of 0x20 is dropped; each step wraps the result of the previous one.
    if (component.isPreferredSizeSet && component.preferredSize.isNotEmpty()) {
      control = control.withPreferredSize(
        component.preferredSize.width,
        component.preferredSize.height
      )
    }

    if (component.isMaximumSizeSet && component.maximumSize.isNotEmpty()) {
      control = control.withMaxSize(component.maximumSize.width, component.maximumSize.height)
    }

    if (component.isMinimumSizeSet && component.minimumSize.isNotEmpty()) {
      control = control.withMinSize(
        component.minimumSize.width,
        component.minimumSize.height
      )
    }

    return control
  }

  internal fun BeAbstractText.setTextFrom(@Nls text: String?, currentForeground: Color? = null, mnemonicIndex: Int = -1) {
    val processedText = processMnemonic(text, mnemonicIndex)

    // Rich text also receives the foreground color unless that color comes from a UIResource; text
    // subtypes other than BeRichText and BeLabel get nothing.
    when (this) {
      is BeRichText -> this.text.set(processedText.toRichText(currentForeground.getCustomForeground()))
      is BeLabel -> this.text.set(processedText)
    }
  }

  private fun BeAbstractText.processMnemonic(@Nls text: String?, mnemonicIndex: Int): String {
    // Null text is treated as an empty string.
    val value = text ?: ""
    if (value.startsWith(decodeString(1889775695, -1889793770, 1889775056), ignoreCase = true)) {
      // Text with this prefix is returned as it is, and shortcutIndex is left untouched.
      return value
    }

    // A negative index means the mnemonic is read from the text and its marker is removed; an
    // explicit index, such as 2, is stored as given and the text is kept unchanged.
    val index = if (mnemonicIndex < 0) UIUtil.getDisplayMnemonicIndex(value) else mnemonicIndex
    val result = if (mnemonicIndex < 0) UIUtil.removeMnemonic(value) else value

    shortcutIndex.set(index)
    return result
  }

  internal fun Color?.getCustomForeground(): Color? {
    // Theme-supplied UIResource colors become null, so only explicitly set colors are sent as
    // custom foregrounds.
    return when (this) {
      is UIResource -> null
      else -> this
    }
  }

  internal fun BeControl.getControlOrDataId(): String {
    // Falls back to the string form of dataId when controlId is empty, and to an empty string when
    // dataId has no value.
    return controlId.value.ifEmpty {
      dataId.valueOrNull?.toString() ?: ""
    }
  }

  internal fun JComponent.sendSyntheticClick(clickCount: Int, bounds: Rectangle?) {
    // Clicks the center of bounds, or (0, 0) when no bounds are given.
    val center = bounds?.center ?: Point()

    val arguments = ReflectionHelper.noArgs()
    val method = ReflectionHelper.resolveMethod(-2358840634487254367L, 96869089992392L)
    // The timestamp comes from a reflectively resolved static method called with no arguments.
    val timestamp = try {
      method.invoke(null, *arguments) as Long
    } catch (e: InvocationTargetException) {
      // The wrapped exception is rethrown so callers see the original failure rather than the
      // reflection wrapper.
      throw e.targetException
    }

    val event = ClickListener.SyntheticClickEvent(
      this,
      timestamp,
      InputEvent.BUTTON1_DOWN_MASK, // modifiers
      center.x,
      center.y,
      clickCount,
      false, // popupTrigger
      MouseEvent.BUTTON1
    )

    // The event goes through the IDE event queue rather than straight to the component.
    IdeEventQueue.getInstance().dispatchEvent(event)
  }

  /**
   * Checks whether the window of [component] is modal, has a modal ancestor, or is marked on its root pane.
   */
  internal fun isComponentInModalWindowLikeContext(component: Component?): Boolean {
    // A null component or one without a window ancestor counts as not modal.
    val owner = when {
      (component == null) -> null
      else -> SwingUtilities.getWindowAncestor(component)
    } ?: return false // the `component` has no window ancestor

    if (isWindowOrItsAncestorModal(owner)) return true

    // Only the Boolean true counts here; any other value of the settings host key is ignored.
    if ((owner as? RootPaneContainer)?.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) return true

    // For this client property any non-null value is enough.
    if ((owner as? RootPaneContainer)?.rootPane?.getClientProperty(decodeString(231211377, -231240840, 231218412)) != null) return true

    return false
  }

  internal fun isWindowOrItsAncestorModal(window: Window): Boolean {
    if (window is Dialog && window.isModal) return true

    // Walks up the owner chain, so a non-modal frame owned by a modal dialog still counts as
    // modal.
    return window.owner?.let { owner -> isWindowOrItsAncestorModal(owner) } ?: false
  }
}
