// Stand-in for the host platform's modules of a project: each module has a module file and its folder is the
// module's content root; an unloaded module is known by name and content roots only.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Module internal constructor(val project: Project, val moduleFilePath: String) {
  val name: String get() = Path.of(moduleFilePath).fileName.toString().removeSuffix(".iml")
  val contentRoot: VirtualFile get() = VirtualFile(Path.of(moduleFilePath).parent)

  override fun toString(): String = "Module($name)"
}

class UnloadedModuleDescription(val name: String, val contentRoots: List<VirtualFile>)

class ModuleManager private constructor(private val project: Project) {
  private val loaded = CopyOnWriteArrayList<Module>()
  private val unloaded = CopyOnWriteArrayList<UnloadedModuleDescription>()

  val modules: Array<Module> get() = loaded.toTypedArray()
  val unloadedModuleDescriptions: List<UnloadedModuleDescription> get() = unloaded

  fun newModule(filePath: String, moduleTypeId: String): Module = Module(project, filePath).also { loaded.add(it) }

  fun disposeModule(module: Module) {
    loaded.remove(module)
  }

  /** Unloads [moduleNames]: they stay known by name and content roots. */
  fun setUnloadedModules(moduleNames: List<String>) {
    // Unlike the platform, modules left out of the list are never loaded again.
    for (module in loaded.filter { it.name in moduleNames }) {
      loaded.remove(module)
      unloaded.add(UnloadedModuleDescription(module.name, listOf(module.contentRoot)))
    }
  }

  fun findModuleByName(name: String): Module? = loaded.firstOrNull { it.name == name }

  fun getUnloadedModuleDescription(moduleName: String): UnloadedModuleDescription? = unloaded.firstOrNull { it.name == moduleName }

  companion object {
    private val managers = Collections.synchronizedMap(WeakHashMap<Project, ModuleManager>())

    @JvmStatic
    fun getInstance(project: Project): ModuleManager = managers.getOrPut(project) { ModuleManager(project) }
  }
}
