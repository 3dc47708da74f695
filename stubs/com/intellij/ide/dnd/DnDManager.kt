// Stand-in for the host platform's drag and drop: sources and targets registered on components.
package com.intellij.ide.dnd

import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

interface DnDSource {
  fun canStartDragging(action: Int, dragOrigin: java.awt.Point): Boolean
}

interface DnDTarget {
  fun drop(event: Any?)
}

class DnDManager private constructor() {
  val sources = ConcurrentHashMap<JComponent, DnDSource>()
  val targets = ConcurrentHashMap<JComponent, DnDTarget>()

  /**
   * Only stored, unlike the platform; no drag starts here.
   */
  fun registerSource(source: DnDSource, component: JComponent) {
    sources[component] = source
  }

  fun registerTarget(target: DnDTarget, component: JComponent) {
    targets[component] = target
  }

  companion object {
    private val instance = DnDManager()

    @JvmStatic
    fun getInstance(): DnDManager = instance
  }
}
