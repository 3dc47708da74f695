// Stand-in for the host platform's options of where a popup is shown: an owner, the anchors that meet, or a
// point on the screen.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.AnchoredPoint
import java.awt.Component

class PopupShowOptions(
  val owner: Component,
  val ownerAnchor: AnchoredPoint.Anchor?,
  val popupAnchor: AnchoredPoint.Anchor,
  val screenX: Int,
  val screenY: Int,
)

class PopupShowOptionsBuilder {
  private var owner: Component? = null
  private var ownerAnchor: AnchoredPoint.Anchor? = null
  private var popupAnchor = AnchoredPoint.Anchor.TOP_LEFT
  private var screenX = 0
  private var screenY = 0

  fun withOwner(owner: Component) = apply { this.owner = owner }
  fun withOwnerAnchor(anchor: AnchoredPoint.Anchor?) = apply { ownerAnchor = anchor }
  fun withPopupAnchor(anchor: AnchoredPoint.Anchor) = apply { popupAnchor = anchor }
  fun withScreenXY(x: Int, y: Int) = apply { screenX = x; screenY = y }

  fun build(): PopupShowOptions =
    PopupShowOptions(owner ?: throw IllegalStateException("a popup needs an owner"), ownerAnchor, popupAnchor, screenX, screenY)
}
