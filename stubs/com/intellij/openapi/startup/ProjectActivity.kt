// Stand-in for the host platform's post-startup activity of a project.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
