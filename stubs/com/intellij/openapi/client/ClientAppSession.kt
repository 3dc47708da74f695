// Stand-in for the host platform's client sessions: the local user and each connected remote client have an
// application session and, per open project, a project session, each with its own per-client services
// (`client="..."` on a service in META-INF/plugin.xml).
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.application.impl.getOrCreate
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** What a client is: the local user, a remote controller of the host, or a guest. */
enum class ClientType { LOCAL, CONTROLLER, GUEST }

enum class ClientKind(private vararg val types: ClientType) {
  LOCAL(ClientType.LOCAL),
  CONTROLLER(ClientType.CONTROLLER),
  GUEST(ClientType.GUEST),
  OWNER(ClientType.LOCAL, ClientType.CONTROLLER),
  REMOTE(ClientType.CONTROLLER, ClientType.GUEST),
  ALL(ClientType.LOCAL, ClientType.CONTROLLER, ClientType.GUEST);

  fun matches(type: ClientType): Boolean = type in types
}

interface ClientSession {
  val clientId: ClientId
  val type: ClientType
  val lifetime: Lifetime
  val isLocal: Boolean get() = type == ClientType.LOCAL
  val isRemote: Boolean get() = type != ClientType.LOCAL
  val isController: Boolean get() = type == ClientType.CONTROLLER
  val isGuest: Boolean get() = type == ClientType.GUEST
  val isDisposed: Boolean get() = !lifetime.isAlive
  val isOwner: Boolean get() = ClientKind.OWNER.matches(type)
  val name: String get() = clientId.value

  fun <T : Any> getService(serviceClass: Class<T>): T?
}

/** Told of each project session made for a client (`applicationListeners`). */
interface ClientSessionListener {
  fun projectSessionInitialized(session: ClientProjectSession)

  companion object {
    @JvmField
    val TOPIC = com.intellij.util.messages.Topic.create("client sessions", ClientSessionListener::class.java)
  }
}

interface ClientAppSession : ClientSession {
  /** The sessions of this client in the open projects. */
  val projectSessions: List<ClientProjectSession>
    get() = ProjectManager.openProjects.mapNotNull { ClientSessionsManager.getProjectSession(it, clientId) }
}

interface ClientProjectSession : ClientSession {
  val project: Project
  val appSession: ClientAppSession
}

abstract class ClientSessionImpl(override val clientId: ClientId, override val type: ClientType) : ClientSession, ComponentManagerEx {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val lifetimeDefinition = LifetimeDefinition()
  override val lifetime: Lifetime get() = lifetimeDefinition

  init {
    lifetimeDefinition.onTermination { services.values.filterIsInstance<Disposable>().forEach { Disposer.dispose(it) } }
  }

  protected abstract fun implementation(serviceClass: Class<*>): String?

  override fun <T : Any> getService(serviceClass: Class<T>): T? {
    val implementation = implementation(serviceClass) ?: return null
    @Suppress("UNCHECKED_CAST")
    return services.getOrCreate(serviceClass) {
      ApplicationImpl.instance.create<Any>(implementation, this, lifetimeDefinition.coroutineScope)
    } as T
  }

  override suspend fun <T : Any> getServiceAsync(serviceClass: Class<T>): T =
    getService(serviceClass) ?: throw serviceNotFoundError(this, serviceClass)

  fun end() = lifetimeDefinition.terminate()
}

class ClientAppSessionImpl(clientId: ClientId, type: ClientType) : ClientSessionImpl(clientId, type), ClientAppSession {
  override fun implementation(serviceClass: Class<*>) = ApplicationImpl.instance.clientServiceImplementation(serviceClass, type, false)
}

class ClientProjectSessionImpl(override val appSession: ClientAppSession, override val project: Project)
  : ClientSessionImpl(appSession.clientId, appSession.type), ClientProjectSession {
  override fun implementation(serviceClass: Class<*>) = ApplicationImpl.instance.clientServiceImplementation(serviceClass, type, true)
}

object ClientSessionsManager {
  private val appSessions = CopyOnWriteArrayList<ClientAppSession>(listOf(ClientAppSessionImpl(ClientId.localId, ClientType.LOCAL)))
  private val projectSessions = ConcurrentHashMap<Pair<Project, ClientId>, ClientProjectSession>()

  /** Adds the session of a client that connected; it ends when the client goes. */
  @JvmStatic
  fun addAppSession(session: ClientAppSession) {
    appSessions.add(session)
    session.lifetime.onTermination { appSessions.remove(session) }
    ApplicationImpl.instance.preloadedClientServices(session.type, false).forEach { session.getService(it) }
  }

  /** Adds a client's session of a project that the client's own code made; it ends with its lifetime. */
  @JvmStatic
  fun addProjectSession(session: ClientProjectSession) {
    projectSessions[session.project to session.clientId] = session
    session.lifetime.onTermination { projectSessions.remove(session.project to session.clientId, session) }
  }

  @JvmStatic
  fun getAppSession(clientId: ClientId = ClientId.current): ClientAppSession? = appSessions.firstOrNull { it.clientId == clientId }

  @JvmStatic
  fun getAppSessions(kind: ClientKind): List<ClientAppSession> = appSessions.filter { kind.matches(it.type) }

  @JvmStatic
  fun getProjectSession(project: Project, clientId: ClientId = ClientId.current): ClientProjectSession? {
    val appSession = getAppSession(clientId) ?: return null
    var created = false
    val projectSession = projectSessions.computeIfAbsent(project to clientId) {
      created = true
      ClientProjectSessionImpl(appSession, project).also { session ->
        appSession.lifetime.onTermination { projectSessions.remove(project to clientId); session.end() }
        project.lifetime.onTermination { projectSessions.remove(project to clientId); session.end() }
      }
    }
    if (created) {
      ApplicationImpl.instance.preloadedClientServices(projectSession.type, true).forEach { projectSession.getService(it) }
      ApplicationImpl.instance.messageBus.syncPublisher(ClientSessionListener.TOPIC).projectSessionInitialized(projectSession)
    }
    return projectSession
  }

  @JvmStatic
  fun getProjectSessions(project: Project, kind: ClientKind): List<ClientProjectSession> =
    getAppSessions(kind).mapNotNull { getProjectSession(project, it.clientId) }
}

object ClientSessionsUtil {
  @JvmStatic
  fun getCurrentSession(application: Application): ClientAppSession =
    ClientSessionsManager.getAppSession() ?: ClientSessionsManager.getAppSession(ClientId.localId)!!

  @JvmStatic
  fun getCurrentSession(project: Project): ClientProjectSession =
    ClientSessionsManager.getProjectSession(project) ?: ClientSessionsManager.getProjectSession(project, ClientId.localId)!!

  @JvmStatic
  fun sessions(application: Application, kind: ClientKind): List<ClientAppSession> = ClientSessionsManager.getAppSessions(kind)

  @JvmStatic
  fun sessions(project: Project, kind: ClientKind): List<ClientProjectSession> = ClientSessionsManager.getProjectSessions(project, kind)

  @JvmStatic
  fun forEachSession(application: Application, kind: ClientKind, action: (ClientAppSession) -> Unit) =
    sessions(application, kind).forEach(action)
}

