package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

/** A tab of the control center that one side (host or client) shows. */
interface ConnectionConfigInternalWidgetCustomizationSingleSide {
  /**
   * Decides per project whether the tab is shown; getControl builds the tab's control for the
   * given lifetime.
   */
  fun isAvailable(project: Project): Boolean

  fun getControl(lifetime: Lifetime, project: Project): BeControl
}
