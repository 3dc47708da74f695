// Stand-in for the host platform's common data keys.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar

object PlatformDataKeys {
  @JvmField
  val PROJECT: DataKey<Project> = DataKey.create("project")

  @JvmField
  val STATUS_BAR: DataKey<StatusBar> = DataKey.create("STATUS_BAR")
}
