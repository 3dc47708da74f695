// Stand-in for the rd protocol's generated project model: the model of one open project on a protocol, to which the
// project's models bind as extensions.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.base.RdExtBase
import java.util.concurrent.ConcurrentHashMap

class ProjectModel(val projectId: String) : RdExtBase()

private class ProjectModels {
  val byId = ConcurrentHashMap<String, ProjectModel>()
}

/** The model of the project with [projectId] on this protocol. */
fun IProtocol.projectModel(projectId: String): ProjectModel =
  getOrCreateExtension(ProjectModels::class.java) { ProjectModels() }.byId.computeIfAbsent(projectId) { ProjectModel(it) }
