// Stand-in for the host platform's data manager: the data of a component, from the nearest pane that gives it.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import java.awt.Component
import javax.swing.JComponent

class DataManager private constructor() {
  fun getDataContext(component: Component?): DataContext = object : DataContext {
    override fun <T> getData(key: DataKey<T>): T? {
      var current = component
      while (current != null) {
        ((current as? JComponent)?.getClientProperty(DATA_PROVIDER) as? (DataSink) -> Unit)?.let { provider ->
          return DataSink().also(provider)[key]
        }
        current = current.parent
      }
      return null
    }
  }

  companion object {
    /** Client property of a component: a function that puts the component's data into a sink. */
    const val DATA_PROVIDER = "DataManager.dataProvider"

    private val instance = DataManager()

    @JvmStatic
    fun getInstance(): DataManager = instance
  }
}
