// Stand-in for the host platform's application: reads the plug-in descriptor META-INF/plugin.xml and creates
// from it the application starters, services (application, project and per-client), listeners, extensions,
// actions and registry keys it names; watches the UI thread for freezes and tells IdePerformanceListener of them;
// asks through Messages before an exit that its caller has not confirmed, where IdeLifecycleUiCustomization allows it.
package com.intellij.openapi.application.impl

import com.intellij.diagnostic.IdePerformanceListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.platform.ide.core.customization.IdeLifecycleUiCustomization
import com.intellij.util.messages.MessageBus
import com.jetbrains.rd.util.lifetime.Lifetime
import org.w3c.dom.Element
import java.awt.EventQueue
import java.awt.GraphicsEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.xml.parsers.DocumentBuilderFactory

private val serviceLocks = ConcurrentHashMap<Class<*>, Any>()

/** The service of [key], created once and outside the map's lock: its constructor may wait for a thread that asks for another service. */
internal fun ConcurrentHashMap<Class<*>, Any>.getOrCreate(key: Class<*>, create: () -> Any): Any =
  this[key] ?: synchronized(serviceLocks.computeIfAbsent(key) { Any() }) { this[key] ?: create().also { this[key] = it } }

class ApplicationImpl private constructor(descriptor: Element) : Application {
  private val extensions: List<Element> = descriptor.children("extensions").flatMap { it.children(null) }
  private val serviceImplementations = HashMap<String, Element>()
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val extensionInstances = ConcurrentHashMap<String, List<Any>>()
  private val addedExtensions = ConcurrentHashMap<String, CopyOnWriteArrayList<Any>>()
  private val listenerClasses = listeners(descriptor, "applicationListeners")
  private val projectListenerClasses = listeners(descriptor, "projectListeners")

  /** Action ids with the class names of their actions (`<actions><action id class/>`, also inside groups). */
  val actionClasses: Map<String, String> = descriptor.children("actions").flatMap { it.descendants("action") }
    .associate { it.getAttribute("id") to it.getAttribute("class") }

  val starters: Map<String, ApplicationStarter> by lazy {
    extensions.filter { it.tagName == "appStarter" }.associate { it.getAttribute("id") to create(it.getAttribute("implementation")) }
  }
  val registryDefaults: Map<String, String> =
    extensions.filter { it.tagName == "registryKey" }.associate { it.getAttribute("key") to it.getAttribute("defaultValue") }

  /** Completed by [exit], with whether a restart was asked for. */
  val exitRequested = CompletableFuture<Boolean>()

  private val messageBus = MessageBus { topic -> listenerClasses[topic].orEmpty().map { create<Any>(it, this, Lifetime.Eternal.coroutineScope) } }

  override fun isHeadlessEnvironment(): Boolean = GraphicsEnvironment.isHeadless()
  override fun getMessageBus(): MessageBus = messageBus
  override fun isDisposed(): Boolean = exitRequested.isDone

  init {
    for (service in extensions.filter { it.tagName == "applicationService" || it.tagName == "projectService" }) {
      val implementation = service.getAttribute("serviceImplementation")
      val key = service.tagName + ":" + service.getAttribute("serviceInterface").ifEmpty { implementation }
      if (service.getAttribute("overrides") == "true" || key !in serviceImplementations) serviceImplementations[key] = service
    }
  }

  private fun service(tag: String, serviceClass: Class<*>, perClient: Boolean): String? =
    serviceImplementations["$tag:${serviceClass.name}"]?.takeIf { it.hasAttribute("client") == perClient }?.getAttribute("serviceImplementation")

  override fun <T : Any> getService(serviceClass: Class<T>): T? {
    if (service("applicationService", serviceClass, true) != null) return ClientSessionsUtil.getCurrentSession(this).getService(serviceClass)
    val implementation = service("applicationService", serviceClass, false) ?: return null
    @Suppress("UNCHECKED_CAST")
    return services.getOrCreate(serviceClass) { create(implementation, this) } as T
  }

  /** The class of a project service, or of the current client's one for a per-client service. */
  fun projectServiceImplementation(serviceClass: Class<*>): String? = service("projectService", serviceClass, false)

  /** The class of a per-client service that a client of [type] has, if it has one. */
  fun clientServiceImplementation(serviceClass: Class<*>, type: ClientType, project: Boolean): String? {
    val service = serviceImplementations[(if (project) "projectService:" else "applicationService:") + serviceClass.name] ?: return null
    val kind = service.getAttribute("client").ifEmpty { return null }
    return service.getAttribute("serviceImplementation").takeIf { ClientKind.valueOf(kind.uppercase()).matches(type) }
  }

  /** Creates the application services marked `preload="true"` (not per-client), as the application does when it starts. */
  fun preloadServices() = extensions.filter { it.tagName == "applicationService" && it.getAttribute("preload") == "true" && !it.hasAttribute("client") }
    .forEach { getService(Class.forName(it.getAttribute("serviceInterface").ifEmpty { it.getAttribute("serviceImplementation") })) }

  /** The per-client services marked `preload="true"` that a client of [type] has, made as soon as its session is. */
  fun preloadedClientServices(type: ClientType, project: Boolean): List<Class<*>> =
    extensions.filter { it.tagName == (if (project) "projectService" else "applicationService") && it.getAttribute("preload") == "true" }
      .map { Class.forName(it.getAttribute("serviceInterface").ifEmpty { it.getAttribute("serviceImplementation") }) }
      .filter { clientServiceImplementation(it, type, project) != null }

  /** The extensions registered under [name], created once (one that can't be created is logged and left out), then those
   * added at run time. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> extensions(name: String): List<T> = (extensionInstances.computeIfAbsent(name) {
    extensions.filter { it.tagName == name || (it.parentNode as Element).getAttribute("defaultExtensionNs") + "." + it.tagName == name }
      .mapNotNull { extension ->
        val className = extension.getAttribute("implementation").ifEmpty { extension.getAttribute("instance") }
        // like the platform, an extension that can't be created is logged and left out
        runCatching { create<Any>(className) }.onFailure { Logger.getInstance(ApplicationImpl::class.java).error("Cannot create extension $className", it) }.getOrNull()
      }
  } + addedExtensions[name].orEmpty()) as List<T>

  fun registerExtension(name: String, extension: Any, parentDisposable: Disposable) {
    addedExtensions.computeIfAbsent(name) { CopyOnWriteArrayList() }.add(extension)
    Disposer.register(parentDisposable, Disposable { addedExtensions[name]?.remove(extension) })
  }

  fun projectListeners(topic: String, project: Project): List<Any> = projectListenerClasses[topic].orEmpty().map { create(it, project) }

  /** Unless the caller has confirmed the exit, the user is asked first where the lifecycle customization allows it. */
  override fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    if (!exitConfirmed && IdeLifecycleUiCustomization.getInstance().canShowExitConfirmation &&
        Messages.showOkCancelDialog(null, "Are you sure you want to exit?", "Confirm Exit", "Exit", "Cancel", Messages.getWarningIcon()) != Messages.OK) return
    exitRequested.complete(restart)
  }

  /** An instance of [className]: a Kotlin object, or made by the constructor whose parameters [available] all fill. */
  fun <T> create(className: String, vararg available: Any): T {
    val cls = Class.forName(className)
    cls.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == cls }?.let {
      @Suppress("UNCHECKED_CAST")
      return it.get(null) as T
    }
    val constructor = cls.declaredConstructors.sortedByDescending { it.parameterCount }
      .first { c -> c.parameterTypes.all { type -> available.any { type.isInstance(it) } } }
    constructor.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    return constructor.newInstance(*constructor.parameterTypes.map { type -> available.first { type.isInstance(it) } }.toTypedArray()) as T
  }

  /** Posts to the UI thread and tells the performance listeners when it does not answer within the interval. */
  private fun watchUiThread() = Thread({
    while (true) {
      val answered = CompletableFuture<Unit>()
      EventQueue.invokeLater { answered.complete(Unit) }
      val interval = System.getProperty("performance.watcher.unresponsive.interval.ms", "5000").toLong()
      try {
        answered.get(interval, TimeUnit.MILLISECONDS)
      }
      catch (_: TimeoutException) {
        // Only the folder's path is named; no thread dumps are written there, unlike the
        // platform's performance watcher.
        val reportDir = PathManager.getLogDir().resolve("threadDumps-freeze-${System.currentTimeMillis()}")
        val start = System.currentTimeMillis() - interval
        messageBus.syncPublisher(IdePerformanceListener.TOPIC).uiFreezeStarted(reportDir)
        answered.join()
        messageBus.syncPublisher(IdePerformanceListener.TOPIC).uiFreezeFinished(System.currentTimeMillis() - start, reportDir)
      }
      Thread.sleep(100)
    }
  }, "Performance watcher").apply { isDaemon = true }.start()

  companion object {
    @JvmStatic
    val instance: ApplicationImpl by lazy {
      val descriptor = ApplicationImpl::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")
        ?: throw IllegalStateException("META-INF/plugin.xml is not on the class path")
      ApplicationImpl(descriptor.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement })
        .also { it.watchUiThread() }
    }

    private fun listeners(descriptor: Element, section: String): Map<String, List<String>> = descriptor.children(section)
      .flatMap { it.children("listener") }
      .groupBy({ it.getAttribute("topic") }, { it.getAttribute("class") })

    private fun Element.descendants(tag: String): List<Element> {
      val nodes = getElementsByTagName(tag)
      return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    private fun Element.children(tag: String?): List<Element> {
      val nodes = childNodes
      return (0 until nodes.length).map { nodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
    }
  }
}
