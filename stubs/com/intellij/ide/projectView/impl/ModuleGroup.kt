// Stand-in for the host platform's group of modules in the project view, named by its path of group names.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey

data class ModuleGroup(val groupPath: List<String>) {
  companion object {
    @JvmField
    val ARRAY_DATA_KEY: DataKey<Array<ModuleGroup>> = DataKey.create("moduleGroup.array.key")
  }
}
