// Stand-in for the host platform's window manager: the component that has the keyboard focus.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.KeyboardFocusManager

class WindowManager private constructor() {
  fun getFocusedComponent(project: Project?): Component? = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner

  companion object {
    private val instance = WindowManager()

    @JvmStatic
    fun getInstance(): WindowManager = instance
  }
}
