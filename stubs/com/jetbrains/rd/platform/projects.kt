// Stand-in for the rd platform's project ids: an open project is known to clients by its base path.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.RdProjectId

val Project.rdProjectId: RdProjectId get() = RdProjectId(basePath ?: name)

fun Project.getOrCreateRdProjectId(): RdProjectId = rdProjectId

fun RdProjectId.toProject(): Project? = ProjectManager.openProjects.firstOrNull { it.rdProjectId == this }
