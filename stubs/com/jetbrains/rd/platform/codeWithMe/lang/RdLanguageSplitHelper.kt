// Stand-in for the rd platform's language-split helper: the modules of a plug-in on one side (frontend or backend)
// and the plug-ins it depends on. Content modules named `*.frontend` run on the frontend only, `*.backend` on the
// backend only.
package com.jetbrains.rd.platform.codeWithMe.lang

import com.intellij.ide.plugins.IdeaPluginDescriptor

class RdLanguageSplitHelper(private val moduleType: Companion.ModuleType) {
  fun collectModulesInfo(descriptor: IdeaPluginDescriptor): Companion.ModulesInfo {
    val otherSide = if (moduleType == Companion.ModuleType.BE) ".frontend" else ".backend"
    return Companion.ModulesInfo(descriptor.contentModules.filterNot { it.endsWith(otherSide) },
                                 descriptor.dependencies.map { it.idString })
  }

  companion object {
    enum class ModuleType { FE, BE }

    data class ModulesInfo(val modules: List<String>, val dependencies: List<String>)
  }
}
