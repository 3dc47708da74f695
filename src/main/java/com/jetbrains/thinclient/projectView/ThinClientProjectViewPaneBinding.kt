package com.jetbrains.thinclient.projectView

import com.intellij.openapi.project.Project

/**
 * Joins a Project View pane of the backend to the client's Project View.
 */
class ThinClientProjectViewPaneBinding(val project: Project, val model: ThinClientProjectViewPaneModel) {
  /**
   * An empty id list is dropped, so the backend never gets a request without nodes.
   */
  fun navigate(ids: List<Int>, requestFocus: Boolean, openInRightSplit: Boolean = false) {
    if (ids.isNotEmpty()) model.navigate.fire(NavigateRequest(ids, requestFocus, openInRightSplit))
  }
}
