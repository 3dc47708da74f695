// Stand-in for the host platform's application: reads the plug-in descriptor META-INF/plugin.xml and creates
// from it the application starters, services, listeners and registry keys it names; watches the UI thread
// for freezes and tells IdePerformanceListener of them.
package com.intellij.openapi.application.impl

import com.intellij.diagnostic.IdePerformanceListener
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.PathManager
import com.intellij.util.messages.MessageBus
import org.w3c.dom.Element
import java.awt.EventQueue
import java.awt.GraphicsEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.xml.parsers.DocumentBuilderFactory

class ApplicationImpl private constructor(descriptor: Element) : Application {
  private val extensions: List<Element> = descriptor.children("extensions").flatMap { it.children(null) }
  private val serviceImplementations = HashMap<String, String>()
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val listenerClasses: Map<String, List<String>> = descriptor.children("applicationListeners")
    .flatMap { it.children("listener") }
    .groupBy({ it.getAttribute("topic") }, { it.getAttribute("class") })

  val starters: Map<String, ApplicationStarter> by lazy {
    extensions.filter { it.tagName == "appStarter" }.associate { it.getAttribute("id") to create(it.getAttribute("implementation")) }
  }
  val registryDefaults: Map<String, String> =
    extensions.filter { it.tagName == "registryKey" }.associate { it.getAttribute("key") to it.getAttribute("defaultValue") }

  /** Completed by [exit], with whether a restart was asked for. */
  val exitRequested = CompletableFuture<Boolean>()

  override val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()
  override val messageBus = MessageBus { topic -> listenerClasses[topic].orEmpty().map { create<Any>(it) } }

  init {
    for (service in extensions.filter { it.tagName == "applicationService" }) {
      val implementation = service.getAttribute("serviceImplementation")
      val key = service.getAttribute("serviceInterface").ifEmpty { implementation }
      if (service.getAttribute("overrides") == "true" || key !in serviceImplementations) serviceImplementations[key] = implementation
    }
  }

  override fun <T : Any> getService(serviceClass: Class<T>): T? {
    val implementation = serviceImplementations[serviceClass.name] ?: return null
    @Suppress("UNCHECKED_CAST")
    return services.computeIfAbsent(serviceClass) { create(implementation) } as T
  }

  override fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    exitRequested.complete(restart)
  }

  private fun <T> create(className: String): T {
    val cls = Class.forName(className)
    @Suppress("UNCHECKED_CAST")
    return (cls.declaredFields.firstOrNull { it.name == "INSTANCE" }?.get(null)
            ?: cls.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()) as T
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

    private fun Element.children(tag: String?): List<Element> {
      val nodes = childNodes
      return (0 until nodes.length).map { nodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
    }
  }
}
