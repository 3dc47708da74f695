package com.jetbrains.rdserver.projectView

import java.util.function.Consumer

/**
 * Adapts a Kotlin function to Consumer; the function's result is discarded.
 */
internal class BackendProjectViewPaneBindingFunctionConsumer(private val function: (Any?) -> Any?) : Consumer<Any?> {
  override fun accept(t: Any?) {
    function(t)
  }
}
