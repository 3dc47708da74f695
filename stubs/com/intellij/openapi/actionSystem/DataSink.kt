// Stand-in for the host platform's data sink and snapshot: a provider puts data (or a way to compute it) under
// keys into a sink; a snapshot answers by key. `DataSinkImpl` is the host's collector: a key set again replaces
// what was put before, lazy data is computed when first asked for.
package com.intellij.openapi.actionSystem

interface DataSnapshot {
  operator fun <T : Any> get(key: DataKey<T>): T?
}

interface DataSink {
  operator fun <T : Any> set(key: DataKey<T>, data: T?)
  fun <T : Any> lazy(key: DataKey<T>, data: () -> T?)
  fun <T : Any> lazyNull(key: DataKey<T>) = lazy(key) { null }
}

class DataSinkImpl : DataSink, DataSnapshot, DataContext {
  private val suppliers = LinkedHashMap<String, () -> Any?>()

  override fun <T : Any> set(key: DataKey<T>, data: T?) {
    suppliers[key.name] = { data }
  }

  override fun <T : Any> lazy(key: DataKey<T>, data: () -> T?) {
    var computed: Any? = null
    var done = false
    suppliers[key.name] = { if (!done) { computed = data(); done = true }; computed }
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> get(key: DataKey<T>): T? = getData(key.name) as T?

  override fun getData(dataId: String): Any? = suppliers[dataId]?.invoke()
}
