/*
 * Holds one composite model and one request, and on invocation stores the request in the model's
 * openWithFocus property, replacing any earlier value.
 */
package com.jetbrains.rdserver.fileEditors

import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.OpenWithFocusRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Passes the open-with-focus request to the client through the composite model.
 */
internal class BackendFileEditorHostRequestEditorOpeningOnClientAsyncClosure(private val model: FileEditorCompositeModel,
                          private val openRequest: OpenWithFocusRequest) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    model.openWithFocus.set(openRequest)
  }
}
