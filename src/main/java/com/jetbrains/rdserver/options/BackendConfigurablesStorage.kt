package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.ConfigurableGroupInfo
import com.jetbrains.codeWithMe.model.ConfigurableInfo

/** The configurables the settings dialog shows for [project], by id. */
internal class BackendConfigurablesStorage(project: Project?) {
  /**
   * Keyed by the configurable's class name. If two configurables share a class, associateBy keeps
   * the last one and the earlier one never reaches the client.
   */
  val configurables: Map<String, Configurable> = Configurable.APPLICATION_CONFIGURABLE.extensionList.associateBy { it.javaClass.name }

  /**
   * There is always exactly one group. Without a project it is named after its own id.
   */
  val groupInfos: List<ConfigurableGroupInfo> = listOf(ConfigurableGroupInfo(ROOT_GROUP, project?.name ?: ROOT_GROUP))

  val configurablesInfos: List<ConfigurableInfo> = configurables.map { (id, configurable) -> ConfigurableInfo(id, configurable.displayName, groupId = ROOT_GROUP) }

  fun getConfigurable(id: String): Configurable? = configurables[id]

  companion object {
    const val ROOT_GROUP = "root"
  }
}
