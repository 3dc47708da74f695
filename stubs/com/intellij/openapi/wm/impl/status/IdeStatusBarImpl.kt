// Stand-in for the host platform's status bar of a project frame: the widgets on it by id, each with what it shows.
package com.intellij.openapi.wm.impl.status

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.WidgetPresentation
import java.util.concurrent.ConcurrentHashMap

class IdeStatusBarImpl(override val project: Project) : StatusBar {
  /**
   * Always null, unlike the platform.
   */
  override val currentEditor: FileEditor? get() = null

  val widgets: MutableMap<String, WidgetPresentation> = ConcurrentHashMap()
}
