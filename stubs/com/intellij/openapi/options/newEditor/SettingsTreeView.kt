// Stand-in for the host platform's tree of the settings dialog: the project a configurable is for.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

object SettingsTreeView {
  /** The project whose settings [configurable] edits, else [project]. */
  @JvmStatic
  fun prepareProject(project: Project?, configurable: Configurable?): Project? = project
}
