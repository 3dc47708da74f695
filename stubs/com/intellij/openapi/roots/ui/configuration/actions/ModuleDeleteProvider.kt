// Stand-in for the host platform's deletion of the modules in the data context (their files stay).
package com.intellij.openapi.roots.ui.configuration.actions

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.module.ModuleManager

class ModuleDeleteProvider private constructor() : DeleteProvider {
  override fun canDeleteElement(dataContext: DataContext): Boolean = !LangDataKeys.MODULE_CONTEXT_ARRAY.getData(dataContext).isNullOrEmpty()

  override fun deleteElement(dataContext: DataContext) {
    // Removes without the confirmation dialog the platform shows.
    LangDataKeys.MODULE_CONTEXT_ARRAY.getData(dataContext).orEmpty().forEach { ModuleManager.getInstance(it.project).disposeModule(it) }
  }

  companion object {
    private val instance = ModuleDeleteProvider()

    @JvmStatic
    fun getInstance(): ModuleDeleteProvider = instance
  }
}
