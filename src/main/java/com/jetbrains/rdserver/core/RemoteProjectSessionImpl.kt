package com.jetbrains.rdserver.core

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionImpl
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** A remote client's session of one project, with the client's own project services. */
class RemoteProjectSessionImpl(override val appSession: RemoteAppSessionImpl, override val project: Project)
  : ClientSessionImpl(appSession.clientId, appSession.type), ClientProjectSession {
  /**
   * true selects the project-level client service implementations for this session's client type.
   */
  override fun implementation(serviceClass: Class<*>) = ApplicationImpl.instance.clientServiceImplementation(serviceClass, type, true)

  /** Creates the client's project services marked for preloading now rather than on first use. */
  fun preloadServices(scope: CoroutineScope) {
    // Each getService call creates its service if it is not there yet. The services are created
    // one after another on the calling thread.
    ApplicationImpl.instance.preloadedClientServices(type, true).forEach { getService(it) }
  }
}
