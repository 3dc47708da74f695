// Stand-in for the host platform's common data keys (project, status bar, files, clipboard and delete providers).
package com.intellij.openapi.actionSystem

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.StatusBar

object PlatformDataKeys {
  @JvmField
  val PROJECT: DataKey<Project> = DataKey.create("project")

  @JvmField
  val STATUS_BAR: DataKey<StatusBar> = DataKey.create("STATUS_BAR")

  @JvmField val VIRTUAL_FILE_ARRAY: DataKey<Array<VirtualFile>> = DataKey.create("virtualFileArray")
  @JvmField val COPY_PROVIDER: DataKey<CopyProvider> = DataKey.create("copyProvider")
  @JvmField val CUT_PROVIDER: DataKey<CutProvider> = DataKey.create("cutProvider")
  @JvmField val PASTE_PROVIDER: DataKey<PasteProvider> = DataKey.create("pasteProvider")
  @JvmField val DELETE_ELEMENT_PROVIDER: DataKey<DeleteProvider> = DataKey.create("deleteElementProvider")
}
