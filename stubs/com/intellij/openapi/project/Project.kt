// Stand-in for the host platform's projects: an open project has its own services and message bus
// (`projectService`, `projectListeners` in META-INF/plugin.xml) and runs the `postStartupActivity`s when opened.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.application.impl.getOrCreate
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.impl.DefaultProjectListener
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface Project : Disposable {
  val name: String
  val basePath: String?
  val messageBus: MessageBus
  val isDisposed: Boolean
  val lifetime: Lifetime

  fun <T : Any> getService(serviceClass: Class<T>): T?
}

inline fun <reified T : Any> Project.service(): T =
  getService(T::class.java) ?: throw IllegalStateException("no project service ${T::class.java.name}")

class ProjectImpl internal constructor(private val path: Path) : Project {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val lifetimeDefinition = LifetimeDefinition()
  override val name: String get() = path.fileName?.toString() ?: path.toString()
  override val basePath: String get() = path.toString()
  override val messageBus = MessageBus { topic -> ApplicationImpl.instance.projectListeners(topic, this) }
  override val lifetime: Lifetime get() = lifetimeDefinition
  override val isDisposed: Boolean get() = Disposer.isDisposed(this)

  override fun <T : Any> getService(serviceClass: Class<T>): T? {
    val implementation = ApplicationImpl.instance.projectServiceImplementation(serviceClass) ?: return null
    @Suppress("UNCHECKED_CAST")
    return services.getOrCreate(serviceClass) { ApplicationImpl.instance.create<Any>(implementation, this) } as T
  }

  override fun dispose() = lifetimeDefinition.terminate()
}

object ProjectManager {
  val openProjects: MutableList<Project> = CopyOnWriteArrayList()

  /** The template of new projects' settings, made on first use; the `DefaultProjectListener`s are told of it. */
  val defaultProject: Project by lazy {
    ProjectImpl(PathManager.getConfigDir().resolve("default")).also {
      ApplicationManager.getApplication().messageBus.syncPublisher(DefaultProjectListener.TOPIC).defaultProjectImplCreated(it)
    }
  }

  @JvmStatic
  fun getInstance(): ProjectManager = this

  /** Opens the project in [path] and runs the post-startup activities on it. */
  fun openProject(path: Path): Project {
    val project = ProjectImpl(path.toAbsolutePath())
    openProjects.add(project)
    // Activities run one by one and finish before the project is returned; the platform runs them
    // in the background after opening.
    runBlocking {
      for (activity in ApplicationImpl.instance.extensions<ProjectActivity>("postStartupActivity")) {
        try {
          activity.execute(project)
        }
        catch (e: Exception) {
          Logger.getInstance(ProjectManager::class.java).error("Startup activity ${activity.javaClass.name} failed", e)
        }
      }
    }
    return project
  }

  fun closeProject(project: Project) {
    openProjects.remove(project)
    Disposer.dispose(project)
  }
}
