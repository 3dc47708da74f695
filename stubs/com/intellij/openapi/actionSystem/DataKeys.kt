// Stand-in for the host platform's common data keys, and the providers of clipboard and delete actions.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.vfs.VirtualFile

interface CopyProvider {
  fun performCopy(dataContext: DataContext)
  fun isCopyEnabled(dataContext: DataContext): Boolean
}

interface CutProvider {
  fun performCut(dataContext: DataContext)
  fun isCutEnabled(dataContext: DataContext): Boolean
}

interface PasteProvider {
  fun performPaste(dataContext: DataContext)
  fun isPasteEnabled(dataContext: DataContext): Boolean
}

interface DeleteProvider {
  fun deleteElement(dataContext: DataContext)
  fun canDeleteElement(dataContext: DataContext): Boolean
}

object CommonDataKeys {
  @JvmField val VIRTUAL_FILE = DataKey.create<VirtualFile>("virtualFile")
  @JvmField val VIRTUAL_FILE_ARRAY = DataKey.create<Array<VirtualFile>>("virtualFileArray")
}

object PlatformCoreDataKeys {
  @JvmField val SELECTED_ITEM = DataKey.create<Any>("selectedItem")
  @JvmField val SELECTED_ITEMS = DataKey.create<Array<out Any>>("selectedItems")
}
