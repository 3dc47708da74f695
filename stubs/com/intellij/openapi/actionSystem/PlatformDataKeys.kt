// Stand-in for the host platform's common data keys.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar

object PlatformDataKeys {
  @JvmField
  val PROJECT: DataKey<Project> = DataKey.create("project")

  @JvmField
  val STATUS_BAR: DataKey<StatusBar> = DataKey.create("STATUS_BAR")

  @JvmField val COPY_PROVIDER = DataKey.create<CopyProvider>("copyProvider")
  @JvmField val CUT_PROVIDER = DataKey.create<CutProvider>("cutProvider")
  @JvmField val PASTE_PROVIDER = DataKey.create<PasteProvider>("pasteProvider")
  @JvmField val DELETE_ELEMENT_PROVIDER = DataKey.create<DeleteProvider>("deleteElementProvider")
}
