package com.jetbrains.thinclient.projectView

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The Project View panes that the backend gives a project: a pane for each pane model.
 */
class ThinClientProjectViewPanes(private val project: Project) {
  /**
   * Copy-on-write, so the panes can be iterated while one is added or removed.
   */
  val panes = CopyOnWriteArrayList<ThinClientProjectViewPane>()

  fun addPane(model: ThinClientProjectViewPaneModel): ThinClientProjectViewPane =
    ThinClientProjectViewPane(ThinClientProjectViewPaneBinding(project, model)).also { pane ->
      panes.add(pane)
      // The pane is removed when the project's lifetime ends.
      project.lifetime.onTermination { panes.remove(pane) }
    }
}
