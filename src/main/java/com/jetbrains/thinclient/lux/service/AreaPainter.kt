/*
 * Collects the screen areas covered by two kinds of marked Swing components, Be controls and
 * LuxFrontendPanel instances, and paints them as translucent overlays on a Graphics2D. Callers
 * pass each component with its ancestor chain to handleComponent. It adds or subtracts that
 * component's visible rectangle, converted to drawComponent coordinates, in the shared Area
 * fields. Tree, table and list contents are checked through their cell renderers. Once every
 * component is handled, paint fills both areas with colors read from the registry and outlines Lux
 * controls that sit inside Be controls. Registry keys and the client property name come from
 * decodeString, which reads a table filled by the companion's init.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * Holds the state for one pass: create an instance per painting, call handleComponent for the
 * components, then call paint once. No method here ever clears the three collected shapes.
 */
private class AreaPainter(val drawComponent: Component, val g: Graphics2D) {

  /**
   * Union of Be control rectangles, minus Lux controls nested in them and minus plain children of
   * Lux controls.
   */
  private val beControlShape = Area()

  private val luxControlShape = Area()

  /**
   * Outlines of Lux controls whose nearest marked ancestor is a Be control. paint draws them
   * opaque.
   */
  private val beControlLine = GeneralPath()

  fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
    // skip(1) drops the first element of parents, so the nearest marked element after it counts as
    // the parent. If there is none, the result is null and both parent flags below are false.
    val parentComponent = parents.skip(1).find { it.isLuxControl || it.isBeControl }
    val isBeControl = component.isBeControl
    val isLuxControl = component.isLuxControl
    val isParentBeControl = parentComponent.isBeControl
    val isParentLuxControl = parentComponent.isLuxControl
    // A control nested in a control of the same kind is already covered by the outer rectangle, so
    // it adds nothing.
    if (isBeControl && isParentBeControl) return
    if (isLuxControl && isParentLuxControl) return
    if (isBeControl) {
      val rectangle = component.visibleBounds(drawComponent)
      beControlShape.add(Area(rectangle))
      // A Be control inside a Lux control cuts a hole in the Lux area, so only the Be color shows
      // there rather than a blend.
      if (isParentLuxControl) luxControlShape.subtract(Area(rectangle))
      return
    }
    if (isLuxControl) {
      val rectangle = component.visibleBounds(drawComponent)
      luxControlShape.add(Area(rectangle))
      if (isParentBeControl) {
        // connect = false keeps each rectangle a separate subpath in the outline.
        beControlLine.append(rectangle, /* connect = */ false)
        beControlShape.subtract(Area(rectangle))
      }
      return
    }
    // A plain component directly under a Lux control is removed from both areas and stays
    // unhighlighted.
    if (isParentLuxControl) {
      val rectangle = component.visibleBounds(drawComponent)
      luxControlShape.subtract(Area(rectangle))
      beControlShape.subtract(Area(rectangle))
      return
    }
    // A plain component under a Be control is already covered by the Be rectangle.
    if (isParentBeControl) return
    handleRenderersIfNeeded(component)
  }

  fun handleRenderersIfNeeded(component: JComponent) {
    // The registry flag chooses between checking every cell and checking only the first row or
    // item.
    val preciseHighlighting = Registry.get(decodeString(-144634422, 144631175, 95348418606327L.toInt())).asBoolean()
    when (component) {
      is JTree -> {
        val rowCount = component.rowCount
        for (row in 0 until rowCount) {
          val value = component.getPathForRow(row).lastPathComponent
          // The renderer is asked for an unselected, collapsed, unfocused leaf cell.
          val rendererComponent = component.cellRenderer.getTreeCellRendererComponent(component, value, false, false, true, row, false)
          // Giving the renderer the cell bounds lets handleRenderer clip to the cell and offset
          // child positions from its origin.
          rendererComponent.bounds = component.getRowBounds(row)
          handleRenderer(component, rendererComponent, value, preciseHighlighting)
          // In coarse mode only row 0 is examined, and handleRenderer then colors the whole
          // visible tree from it.
          if (!preciseHighlighting) break
        }
      }
      is JTable -> {
        val rowCount = component.rowCount
        for (row in 0 until rowCount) {
          val columnCount = component.columnCount
          for (column in 0 until columnCount) {
            val value = component.getValueAt(row, column)
            val rendererComponent = component.getCellRenderer(row, column).getTableCellRendererComponent(component, value, false, false, row, column)
            rendererComponent.bounds = component.getCellRect(row, column, false)
            handleRenderer(component, rendererComponent, value, preciseHighlighting)
          }
          // In coarse mode every column of row 0 is still examined, one handleRenderer call per
          // cell.
          if (!preciseHighlighting) break
        }
      }
      is JList<*> -> {
        repeat(component.model.size) {
          val value = component.model.getElementAt(it)
          @Suppress("UNCHECKED_CAST")
          val cellRenderer = component.cellRenderer as ListCellRenderer<Any?>
          val rendererComponent = cellRenderer.getListCellRendererComponent(component, value, it, false, false)
          rendererComponent.bounds = component.getCellBounds(it, it)
          handleRenderer(component, rendererComponent, value, preciseHighlighting)
          if (!preciseHighlighting) return
        }
      }
    }
  }

  fun handleRenderer(component: JComponent, rendererComponent: Component, nodeValue: Any?, preciseHighlighting: Boolean) {
    // Lazy pre-order list of visible marked components inside the renderer, including the renderer
    // itself.
    val controls = UIUtil.uiTraverser(rendererComponent).preOrderDfsTraversal().filter(Component::isVisible).filter { it.isLuxControl || it.isBeControl }
    // Coarse mode, or a cell value that is itself a BeControl, colors the whole visible rectangle
    // of the tree, table or list.
    if (!preciseHighlighting || nodeValue.isBeControlData) {
      val rectangle = component.visibleBounds(drawComponent)
      // If no marked component is found, this is null and both flag checks are false, so only a
      // BeControl value adds area.
      val firstControl = controls.first()
      if (firstControl.isBeControl || nodeValue.isBeControlData) {
        beControlShape.add(Area(rectangle))
      } else if (firstControl.isLuxControl) {
        luxControlShape.add(Area(rectangle))
      }
      return
    }

    // A renderer is not part of a shown hierarchy, so its children must be laid out before their
    // bounds mean anything.
    UIUtil.layoutRecursively(rendererComponent)
    // Both rectangles are in the owner component's coordinates, so a cell scrolled fully out of
    // view is skipped.
    val visibleRectangle = rendererComponent.bounds.intersection(component.visibleRect)
    if (visibleRectangle.isEmpty) return
    controls.forEach {
      val area = when {
                   it.isBeControl -> beControlShape
                   it.isLuxControl -> luxControlShape
                   else -> return@forEach
                 }
      // The child's bounds are converted into renderer coordinates and clipped to the renderer
      // size, so overflowing children cannot color neighboring cells.
      val bounds = SwingUtilities.convertRectangle(it, it.bounds, rendererComponent).intersection(Rectangle(0, 0, rendererComponent.width, rendererComponent.height))
      if (bounds.isEmpty) return@forEach
      // Shifting by the renderer origin gives owner coordinates. For example, a child at (4,2) in
      // a cell at (0,40) becomes (4,42) before conversion to drawComponent.
      bounds.x += rendererComponent.x
      bounds.y += rendererComponent.y
      area.add(Area(SwingUtilities.convertRectangle(component, bounds, drawComponent)))
    }
  }

  /**
   * A component counts as a Be control if it has a non-null client property under the decoded key,
   * or if it is a BeControlsAccessibleJPanel. A null receiver gives false.
   */
  private val Component?.isBeControl: Boolean
    get() = (this as? JComponent)?.getClientProperty(decodeString(-1195738428, -1195739270, 72040682193904L.toInt())) != null || this is BeControlsAccessibleJPanel

  private val Component?.isLuxControl: Boolean
    get() = this is LuxFrontendPanel

  private val Any?.isBeControlData: Boolean
    get() = this is BeControl

  /**
   * The visible part of the receiver, expressed in drawComponent coordinates.
   */
  private fun JComponent.visibleBounds(drawComponent: Component): Rectangle = SwingUtilities.convertRectangle(this, this.visibleRect, drawComponent)

  /**
   * Fills the collected control areas and draws the outline of the collected BeControl line.
   */
  fun paint() {
    // Each color combines a registry color value with a separate registry alpha value.
    val luxColor = getColor(
      Registry.get(decodeString(-1695430420, -1695441657, 38029335867868L.toInt())),
      Registry.get(decodeString(-1695430417, 1695431679, 38029335867868L.toInt()))
    )
    val beColor = getColor(
      Registry.get(decodeString(-1695430418, -1695426843, 38029335867868L.toInt())),
      Registry.get(decodeString(-1695430423, -1695416405, 38029335867868L.toInt()))
    )

    if (!luxControlShape.isEmpty) {
      g.color = luxColor
      g.fill(luxControlShape)
    }
    // Be is filled after Lux, so the Be color lies on top wherever both areas still overlap.
    if (!beControlShape.isEmpty) {
      g.color = beColor
      g.fill(beControlShape)
    }

    // The outline uses the Be color at full opacity, so it stays visible over the translucent
    // fills.
    g.color = UIUtil.toAlpha(beColor, 255)
    g.draw(beControlLine)
  }

  private fun getColor(color: RegistryValue, alpha: RegistryValue): Color {
    // asColor falls back to MAGENTA when the registry value is not a color.
    val awtColor = color.asColor(JBColor.MAGENTA)!!
    return UIUtil.toAlpha(awtColor, alpha.asInteger())
  }

  // String literals are kept encoded and decoded lazily on first use
  private companion object {
    /**
     * Per-position keys, cycled by character index modulo 7 in unpackStrings.
     */
    private val chunkKeys = intArrayOf(9, 35, 99, 49, 84, 123, 22)

    /**
     * 256-entry table indexed by the low byte of an encoded string's first character, giving
     * decodeString its shift.
     */
    private val substitution = intArrayOf(
      118, 157, 153, 13, 255, 24, 107, 146, 2, 96,
      181, 222, 149, 63, 209, 45, 190, 88, 177, 55,
      228, 170, 67, 225, 203, 239, 219, 205, 89, 223,
      158, 101, 74, 182, 160, 38, 194, 200, 83, 75,
      84, 178, 10, 242, 148, 154, 60, 16, 71, 155,
      7, 91, 193, 90, 110, 186, 26, 41, 165, 226,
      27, 133, 236, 248, 18, 201, 95, 214, 250, 28,
      192, 48, 19, 31, 249, 164, 159, 243, 240, 172,
      20, 97, 229, 3, 79, 81, 120, 135, 9, 51,
      0, 233, 152, 202, 144, 169, 103, 235, 253, 119,
      245, 210, 87, 76, 198, 227, 168, 69, 244, 34,
      92, 106, 211, 54, 80, 188, 59, 128, 39, 111,
      94, 218, 49, 14, 109, 122, 42, 100, 176, 207,
      196, 4, 129, 254, 166, 70, 189, 6, 93, 11,
      53, 112, 150, 66, 174, 40, 36, 147, 104, 32,
      73, 173, 1, 162, 131, 85, 22, 99, 62, 124,
      50, 108, 116, 29, 237, 46, 195, 17, 44, 167,
      208, 141, 231, 171, 56, 151, 232, 61, 216, 113,
      114, 121, 52, 138, 12, 35, 251, 125, 241, 98,
      142, 224, 117, 68, 37, 115, 77, 21, 161, 187,
      102, 206, 132, 163, 57, 191, 137, 5, 136, 143,
      247, 105, 234, 25, 43, 139, 30, 156, 23, 183,
      123, 126, 86, 179, 64, 15, 204, 221, 217, 82,
      47, 127, 33, 252, 58, 72, 215, 78, 134, 8,
      65, 184, 213, 180, 230, 185, 238, 220, 130, 212,
      199, 246, 140, 175, 197, 145
    )

    /**
     * Slots filled by unpackStrings in init and read by index in decodeString.
     */
    private val encodedStrings = arrayOfNulls<String>(15)

    /**
     * Cache of decoded results, one per slot, so each string is decoded once.
     */
    private val decodedStrings = arrayOfNulls<String>(15)

    init {
      // The second call writes after the slots filled by the first, using the index the first call
      // returns.
      val count = unpackStrings("", 13, 29, 0)
      unpackStrings("", 17, 79, count)
    }

    // Splits a packed blob of length-prefixed chunks into encodedStrings, starting at the given slot
    private fun unpackStrings(packed: String, firstLength: Int, blobKey: Int, start: Int): Int {
      // Each chunk's characters are XORed with blobKey xor chunkKeys[i % 7] and stored in the next
      // slot. The character after a chunk gives the next chunk's length. The return value is the
      // next free slot.
      var index = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (blobKey xor chunkKeys[i % 7])).toChar()
        }
        encodedStrings[index++] = String(chars).intern()
        position += length
        if (position >= packed.length) return index
        length = packed[position].code
        position++
      }
    }

    fun decodeString(id: Int, salt: Int, key: Int): String {
      // The slot comes from the low 16 bits of id xor key xor a constant and must fall within the
      // 15 slots.
      val index = (id xor key xor 0xfffff939.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      val shift = substitution[chars[0].code and 0xff]
      val mixed = salt xor key
      // Even and odd positions use separate running keys, taken from the low and second bytes of
      // salt xor key minus the shift and wrapped into 0..255. For example, a low byte of 10 with
      // shift 20 gives 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and mixed with the decoded character, so
          // each character depends on the earlier ones of the same parity.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decodedStrings[index] = result
      return result
    }
  }

}
