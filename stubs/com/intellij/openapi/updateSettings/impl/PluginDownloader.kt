// Stand-in for the host platform's plug-in downloader. The plug-in repository is a server that can't be had here: its
// replacement is a local folder, named by the system property `plugin.repository.path`, of plug-ins (each a folder or
// a jar holding its META-INF/plugin.xml). Only a plug-in found there downloads; for any other id the download fails.
package com.intellij.openapi.updateSettings.impl

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginInstaller
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipFile
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries

class PluginDownloader private constructor(val descriptor: IdeaPluginDescriptor) {
  fun install() = PluginInstaller.installed(descriptor)

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun createDownloader(pluginId: PluginId): PluginDownloader {
      val repository = Path.of(System.getProperty("plugin.repository.path") ?: throw IOException("No plug-in repository: plugin.repository.path is not set"))
      val descriptor = repository.listDirectoryEntries().sorted().firstNotNullOfOrNull { plugin -> read(plugin)?.takeIf { it.pluginId == pluginId } }
        ?: throw IOException("Plug-in '${pluginId.idString}' is not in the repository $repository")
      return PluginDownloader(descriptor)
    }

    /** The descriptor of the plug-in folder or jar [plugin]; null when it holds none. */
    private fun read(plugin: Path): IdeaPluginDescriptor? {
      if (plugin.isDirectory()) {
        val xml = plugin.resolve("META-INF/plugin.xml")
        return if (Files.isRegularFile(xml)) Files.newInputStream(xml).use { PluginManagerCore.readDescriptor(it) } else null
      }
      if (!plugin.fileName.toString().endsWith(".jar")) return null
      return ZipFile(plugin.toFile()).use { jar -> jar.getEntry("META-INF/plugin.xml")?.let { entry -> jar.getInputStream(entry).use { PluginManagerCore.readDescriptor(it) } } }
    }
  }
}
