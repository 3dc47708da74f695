// Stand-in for the host platform's container of components that are shown to a client but not in a window of
// this process: while they are in it, they count as showing.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import com.intellij.util.ui.UIUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

class ShowingContainer private constructor() {
  private val components = CopyOnWriteArrayList<JComponent>()

  fun add(component: JComponent) {
    components.add(component)
    UIUtil.markAsShowing(component, true)
  }

  fun remove(component: JComponent) {
    components.remove(component)
    UIUtil.markAsShowing(component, false)
  }

  companion object {
    private val containers = ConcurrentHashMap<Any, ShowingContainer>()

    @JvmStatic
    fun getInstance(project: Project?): ShowingContainer = containers.computeIfAbsent(project ?: Unit) { ShowingContainer() }
  }
}
