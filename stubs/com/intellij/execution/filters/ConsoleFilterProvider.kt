// Stand-in for the host platform's console filter providers (extension `consoleFilterProvider`).
package com.intellij.execution.filters

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface ConsoleFilterProvider {
  fun getDefaultFilters(project: Project): Array<Filter>

  companion object {
    @JvmField
    val FILTER_PROVIDERS: ExtensionPointName<ConsoleFilterProvider> = ExtensionPointName.create("com.intellij.consoleFilterProvider")
  }
}
