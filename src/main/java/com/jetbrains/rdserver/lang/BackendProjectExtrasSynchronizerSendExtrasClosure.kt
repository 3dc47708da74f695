package com.jetbrains.rdserver.lang

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.ProjectExtrasModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Sends each extra of the project on its own, so that one failing leaves the others.
internal class BackendProjectExtrasSynchronizerSendExtrasClosure(
  private val session: ClientProjectSession,
  private val model: ProjectExtrasModel,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    scope.launch { model.name.set(session.project.name) }
    // basePath can be null, and it is sent to the client unchanged.
    scope.launch { model.basePath.set(session.project.basePath) }
  }
}
