package com.jetbrains.rdserver.session2

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl

/** The remote client gets its session of the default project as soon as that project exists. */
internal fun beforeDefaultProjectInitialized(session: RemoteAppSessionImpl, lifetime: LifetimeDefinition, defaultProject: Project) {
  val projectSession = session.openProjectSession(defaultProject)
  // Terminating lifetime also ends the project session.
  lifetime.onTermination { projectSession.end() }
}
