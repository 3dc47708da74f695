package com.jetbrains.thinclient.options

import javax.swing.JComponent

/**
 * The components of backend pages that stay alive while other pages are shown, the most recent first; a component
 * pushed out of it is handed to its eviction action.
 */
internal class DirectTransferComponentsCache(private val capacity: Int) {
  private val components = LinkedHashMap<JComponent, () -> Unit>()

  /**
   * LinkedHashMap keeps insertion order, so the component is moved to the front by rebuilding the
   * map; re-putting one replaces its action without running the old one.
   */
  fun putAsFirst(component: JComponent, onEvicted: () -> Unit) {
    components.remove(component)
    val rest = components.toList()
    components.clear()
    components[component] = onEvicted
    rest.forEach { (c, action) -> components[c] = action }
    // Evicted from the end, and the action runs after removal. With capacity 2, [A, B] plus C
    // gives [C, A, B] and evicts B; with capacity 0 the new component is evicted at once.
    while (components.size > capacity) {
      val last = components.keys.last()
      components.remove(last)?.invoke()
    }
  }

  /**
   * Runs no eviction action.
   */
  fun remove(component: JComponent) {
    components.remove(component)
  }

  fun contains(component: JComponent): Boolean = component in components
}
