package com.jetbrains.rdserver.document

import com.intellij.ide.GeneralSettings
import com.intellij.ide.SaveAndSyncHandler
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.rd.ide.model.RdRefreshRequest
import com.jetbrains.rd.ide.requests.ChangeScope
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.requests.BackendRdRequestProcessor
import com.jetbrains.rdserver.requests.RequestExecutionContext
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BackendRefreshRequestProcessorTest {
  @Test
  fun `a refresh request schedules a refresh only when files sync on frame activation`() {
    val processor = BackendRdRequestProcessor.EP.extensionList.filterIsInstance<BackendRefreshRequestProcessor>().single()
    val context = RequestExecutionContext(connectClient("refresh"), DataContext.EMPTY_CONTEXT)
    val before = SaveAndSyncHandler.getInstance().scheduledRefreshes
    try {
      runBlocking { processor.execute(context, ChangeScope(), RdRefreshRequest()) }
      assertEquals(before + 1, SaveAndSyncHandler.getInstance().scheduledRefreshes)

      GeneralSettings.getInstance().isSyncOnFrameActivation = false
      runBlocking { processor.execute(context, ChangeScope(), RdRefreshRequest()) }
      assertEquals(before + 1, SaveAndSyncHandler.getInstance().scheduledRefreshes)
    }
    finally {
      GeneralSettings.getInstance().isSyncOnFrameActivation = true
    }
  }
}
