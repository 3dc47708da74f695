// Stand-in for the rd protocol's generated project-extras model: facts about a project the client shows.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.ProjectModel
import com.jetbrains.rd.util.reactive.Property

class ProjectExtrasModel {
  val name: Property<String?> = Property(null)
  val basePath: Property<String?> = Property(null)
}

val ProjectModel.projectExtrasModel: ProjectExtrasModel get() = getOrCreateExtension(ProjectExtrasModel::class.java) { ProjectExtrasModel() }
