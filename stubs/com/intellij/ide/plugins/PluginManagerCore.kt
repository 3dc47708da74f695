// Stand-in for the host platform's plug-in manager: the plug-ins whose META-INF/plugin.xml is on the class path,
// and those installed while the host runs.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import org.w3c.dom.Element
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory

object PluginManagerCore {
  private val loaded: List<IdeaPluginDescriptor> by lazy {
    PluginManagerCore::class.java.classLoader.getResources("META-INF/plugin.xml").toList().map { url -> url.openStream().use { readDescriptor(it) } }
  }
  private val installed = CopyOnWriteArrayList<IdeaPluginDescriptor>()

  @JvmStatic
  fun getPlugins(): List<IdeaPluginDescriptor> = loaded + installed

  @JvmStatic
  fun isPluginInstalled(id: PluginId): Boolean = getPlugins().any { it.pluginId == id }

  internal fun addInstalled(descriptor: IdeaPluginDescriptor) {
    if (!isPluginInstalled(descriptor.pluginId)) installed.add(descriptor)
  }

  internal fun removeInstalled(id: PluginId) = installed.removeIf { it.pluginId == id }

  /** The descriptor that a META-INF/plugin.xml holds. */
  internal fun readDescriptor(stream: InputStream): IdeaPluginDescriptor {
    val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).documentElement
    return IdeaPluginDescriptor(PluginId.getId(root.text("id")), root.text("name"),
                                root.elements("depends").map { PluginId.getId(it.textContent.trim()) },
                                root.elements("module").map { it.getAttribute("name") })
  }

  /**
   * getElementsByTagName matches tags at any depth, so nested depends or module elements are read
   * too.
   */
  private fun Element.elements(tag: String): List<Element> = getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

  private fun Element.text(tag: String): String = elements(tag).firstOrNull()?.textContent?.trim().orEmpty()

  @JvmStatic
  fun isRunningFromSources(): Boolean = java.lang.Boolean.getBoolean("idea.is.running.from.sources")
}
