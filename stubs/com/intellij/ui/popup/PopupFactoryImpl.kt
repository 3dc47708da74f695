// Stand-in for the host platform's popup factory: the editor position a popup for the editor is anchored at.
package com.intellij.ui.popup

import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.util.Key

object PopupFactoryImpl {
  @JvmField
  val ANCHOR_POPUP_POSITION: Key<VisualPosition> = Key.create("popup.anchor.position")
}
