// Stand-in for the host platform's data manager: the data of a component, asked from it up through its parents,
// from the providers registered for them or the sink function in their DATA_PROVIDER client property.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSinkImpl
import java.awt.Component
import java.util.Collections
import java.util.WeakHashMap
import javax.swing.JComponent

class DataManager private constructor() {
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    generateSequence(component) { it.parent }.firstNotNullOfOrNull { c -> (c as? JComponent)?.let { dataOf(it, dataId) } }
  }

  private fun dataOf(component: JComponent, dataId: String): Any? {
    providers[component]?.let { return it(dataId) }
    @Suppress("UNCHECKED_CAST")
    val sink = component.getClientProperty(DATA_PROVIDER) as? (DataSink) -> Unit ?: return null
    return DataSinkImpl().also(sink).getData(dataId)
  }

  companion object {
    /** Client property of a component: a function that puts the component's data into a sink. */
    const val DATA_PROVIDER = "DataManager.dataProvider"

    private val instance = DataManager()
    private val providers = Collections.synchronizedMap(WeakHashMap<JComponent, (String) -> Any?>())

    @JvmStatic
    fun getInstance(): DataManager = instance

    @JvmStatic
    fun registerDataProvider(component: JComponent, provider: (String) -> Any?) {
      providers[component] = provider
    }

    @JvmStatic
    fun removeDataProvider(component: JComponent) {
      providers.remove(component)
    }
  }
}
