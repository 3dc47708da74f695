// Stand-in for the host platform's data context: the data (by key name) an action sees where it runs.
package com.intellij.openapi.actionSystem

fun interface DataContext {
  fun getData(dataId: String): Any?

  companion object {
    @JvmField
    val EMPTY_CONTEXT: DataContext = DataContext { null }
  }
}

class DataKey<T>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?

  fun `is`(dataId: String): Boolean = name == dataId

  companion object {
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}
