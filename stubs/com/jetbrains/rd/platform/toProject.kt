// Stand-in for the rd platform's look-up of an open project by its id.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.project.projectId

fun String.toProject(): Project? = ProjectManager.openProjects.firstOrNull { it.projectId() == this }
