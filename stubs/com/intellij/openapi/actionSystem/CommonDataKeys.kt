// Stand-in for the host platform's common data keys of files and navigation.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

object CommonDataKeys {
  @JvmField val NAVIGATABLE_ARRAY: DataKey<Array<Navigatable>> = DataKey.create("NAVIGATABLE_ARRAY")
  @JvmField val VIRTUAL_FILE: DataKey<VirtualFile> = DataKey.create("virtualFile")
  @JvmField val VIRTUAL_FILE_ARRAY: DataKey<Array<VirtualFile>> = DataKey.create("virtualFileArray")
}
