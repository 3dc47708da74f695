// Stand-in for the host platform's window manager: the component that has the keyboard focus, the status bar of each
// project's frame.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import java.awt.Component
import java.awt.KeyboardFocusManager
import java.util.Collections
import java.util.WeakHashMap

class WindowManager private constructor() {
  private val statusBars = Collections.synchronizedMap(WeakHashMap<Project, IdeStatusBarImpl>())

  /**
   * Ignores [project]; the platform searches only its frame.
   */
  fun getFocusedComponent(project: Project?): Component? = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner

  fun getStatusBar(project: Project): IdeStatusBarImpl = statusBars.getOrPut(project) { IdeStatusBarImpl(project) }

  companion object {
    private val instance = WindowManager()

    @JvmStatic
    fun getInstance(): WindowManager = instance
  }
}
