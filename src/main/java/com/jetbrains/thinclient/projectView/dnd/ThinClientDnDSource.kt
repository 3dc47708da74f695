package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDSource
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import java.awt.Point

/**
 * Drags the selected nodes of a remote Project View pane.
 */
class ThinClientDnDSource(private val pane: ThinClientProjectViewPane) : DnDSource {
  /**
   * A drag starts only when the tree exists and has at least one selected row. A null tree counts
   * as nothing to drag.
   */
  override fun canStartDragging(action: Int, dragOrigin: Point): Boolean = pane.tree?.selectionCount?.let { it > 0 } == true
}
