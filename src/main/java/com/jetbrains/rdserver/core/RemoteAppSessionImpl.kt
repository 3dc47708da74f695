package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionImpl
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.DefaultProjectListener
import com.intellij.util.application
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager
import com.jetbrains.rdserver.session2.AppProjectListener
import com.jetbrains.rdserver.session2.SessionStartup
import com.jetbrains.rdserver.session2.initializeProjectSession
import com.jetbrains.rdserver.session2.logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/** The application session of a remote client, known to the host while it lasts; its project sessions start when it opens projects. */
class RemoteAppSessionImpl(clientId: ClientId, type: ClientType) : ClientSessionImpl(clientId, type), ClientAppSession {
  /**
   * One session per project. Its entry is removed when that project session's lifetime ends.
   */
  private val openedProjectSessions = ConcurrentHashMap<Project, RemoteProjectSessionImpl>()
  val listenerManager = PerClientProtocolExtListenerManager()

  init {
    ClientSessionsManager.addAppSession(this)
    // The subscription has its own nested lifetime, so the bus connection is disconnected when
    // this app session ends.
    val definition = lifetime.createNested()
    val connection = application.messageBus.connect()
    connection.subscribe(DefaultProjectListener.TOPIC, AppProjectListener(this, definition))
    definition.onTermination { connection.disconnect() }
  }

  /**
   * false selects the application-level client services. The project session passes true.
   */
  override fun implementation(serviceClass: Class<*>) = ApplicationImpl.instance.clientServiceImplementation(serviceClass, type, false)

  /** Starts this client's session of [project]: the listeners prepare it, then it starts in the background. */
  fun openProjectSession(project: Project): RemoteProjectSessionImpl {
    // Opening the same project again returns the existing session, with no second setup or
    // startup.
    openedProjectSessions[project]?.let { return it }
    val definition = lifetime.createNested()
    val projectSession = RemoteProjectSessionImpl(this, project)
    openedProjectSessions[project] = projectSession
    ClientSessionsManager.addProjectSession(projectSession)
    definition.onTermination { openedProjectSessions.remove(project); projectSession.end() }
    // The project session ends with whichever ends first: this app session, through the nested
    // lifetime, or the project.
    project.lifetime.onTermination { definition.terminate() }
    val listener = application.messageBus.syncPublisher(RemoteClientSessionListener.TOPIC)
    // Runs synchronously, before the startup coroutine is launched.
    initializeProjectSession(listener, definition, projectSession)
    // Failures other than cancellation are logged and not rethrown, so the session is still
    // returned and registered. Cancellation is rethrown so the coroutine ends as cancelled.
    definition.coroutineScope.launch {
      try {
        SessionStartup(this@RemoteAppSessionImpl, listenerManager, projectSession, Solution(), listener, definition).start(this)
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        logger.error("Project session of ${clientId.value} did not start", e)
      }
    }
    return projectSession
  }
}
