package com.jetbrains.rdserver.requests

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.requests.ChangeScope

/** Handles one kind of request a client sends; registered as `rdRequestProcessor` in META-INF/plugin.xml. */
interface BackendRdRequestProcessor<T : Any> {
  /**
   * The name of the accumulating session opened for each request.
   */
  val description: String

  /**
   * Changes made through changeScope become the patch sent back to the client.
   */
  suspend fun execute(context: RequestExecutionContext, changeScope: ChangeScope, request: T)

  companion object {
    val EP: ExtensionPointName<BackendRdRequestProcessor<*>> = ExtensionPointName.create("com.intellij.rdRequestProcessor")
  }
}
