/*
 * Handles a refresh request on the backend by asking the IDE's save-and-sync handler to schedule a
 * refresh, unless the application is already disposed or syncing on frame activation is turned
 * off.
 */
package com.jetbrains.rdserver.document

import com.intellij.ide.GeneralSettings
import com.intellij.ide.SaveAndSyncHandler
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.ide.model.RdRefreshRequest
import com.jetbrains.rd.ide.requests.ChangeScope
import com.jetbrains.rdserver.requests.BackendRdRequestProcessor
import com.jetbrains.rdserver.requests.RequestExecutionContext

internal class BackendRefreshRequestProcessor : BackendRdRequestProcessor<RdRefreshRequest> {
  override val description: String
    get() = ""

  override suspend fun execute(context: RequestExecutionContext,
                               changeScope: ChangeScope,
                               request: RdRefreshRequest) {
    // When either condition holds, the request is dropped silently, with no error and no refresh.
    if (ApplicationManager.getApplication().isDisposed ||
        !GeneralSettings.getInstance().isSyncOnFrameActivation) return
    SaveAndSyncHandler.getInstance().scheduleRefresh()
  }
}
