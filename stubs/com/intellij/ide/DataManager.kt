// Stand-in for the host platform's data manager: the data providers of Swing components, asked from a component
// up through its parents.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component
import java.util.Collections
import java.util.WeakHashMap
import javax.swing.JComponent

object DataManager {
  private val providers = Collections.synchronizedMap(WeakHashMap<JComponent, (String) -> Any?>())

  @JvmStatic
  fun registerDataProvider(component: JComponent, provider: (String) -> Any?) {
    providers[component] = provider
  }

  @JvmStatic
  fun removeDataProvider(component: JComponent) {
    providers.remove(component)
  }

  @JvmStatic
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    generateSequence(component) { it.parent }.firstNotNullOfOrNull { c -> (c as? JComponent)?.let { providers[it] }?.invoke(dataId) }
  }
}
