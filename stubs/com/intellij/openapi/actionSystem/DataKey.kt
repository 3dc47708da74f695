// Stand-in for the host platform's data keys and the sink UI components put their data into.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

class DataSink {
  private val values = HashMap<DataKey<*>, Any?>()

  operator fun <T> set(key: DataKey<T>, value: T?) {
    values[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: DataKey<T>): T? = values[key] as T?
}
