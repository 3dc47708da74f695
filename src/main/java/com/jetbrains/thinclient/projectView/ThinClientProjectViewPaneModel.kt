package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.ActionGroup
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode

/** A request to open the nodes of [ids]. */
class NavigateRequest(val ids: List<Int>, val requestFocus: Boolean, val openInRightSplit: Boolean)

/**
 * A Project View pane of the backend: how it is shown, its nodes, and the navigation requests sent to the backend.
 */
class ThinClientProjectViewPaneModel(
  val id: String,
  val weight: Int,
  val name: String,
  val icon: IconModel?,
  val popupActionGroup: ActionGroup,
  val dndEnabled: Boolean,
  val root: ThinClientProjectViewNode,
) {
  /**
   * Fires one request per navigate call on the binding; the ids keep the order of the selection.
   */
  val navigate = Signal<NavigateRequest>()
}
