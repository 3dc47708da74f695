// Stand-in for the host platform's data keys of the selection and the module.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.module.Module

object PlatformCoreDataKeys {
  @JvmField val SELECTED_ITEM: DataKey<Any> = DataKey.create("selectedItem")
  @JvmField val SELECTED_ITEMS: DataKey<Array<out Any>> = DataKey.create("selectedItems")
  @JvmField val CONTEXT_COMPONENT: DataKey<java.awt.Component> = DataKey.create("contextComponent")
  @JvmField val MODULE: DataKey<Module> = DataKey.create("module")
}
