// Stand-in for the host platform's extended project manager.
package com.intellij.openapi.project.ex

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

object ProjectManagerEx {
  @JvmStatic
  fun getInstanceEx(): ProjectManagerEx = this

  val openProjects: List<Project> get() = ProjectManager.openProjects
}
