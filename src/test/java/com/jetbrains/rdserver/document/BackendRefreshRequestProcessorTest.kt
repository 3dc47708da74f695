package com.jetbrains.rdserver.document

import com.intellij.ide.GeneralSettings
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.ActionContextModel
import com.jetbrains.rd.ide.model.RdRefreshRequest
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.requestModel
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class BackendRefreshRequestProcessorTest {
  @Test
  fun `a client's refresh request reloads the documents changed on disk, only when files sync on frame activation, and keeps a deleted file's`(@TempDir dir: Path) {
    val file = Files.writeString(dir.resolve("a.txt"), "old")
    val document = FileDocumentManager.getInstance().getDocument(VirtualFile(file))!!
    val deleted = Files.writeString(dir.resolve("b.txt"), "kept")
    val deletedDocument = FileDocumentManager.getInstance().getDocument(VirtualFile(deleted))!!
    val requests = connectClient("refresh").protocol.requestModel.request
    val refresh = RdRequest(RdRefreshRequest(), ActionContextModel(null, emptyList(), null))
    try {
      // With sync on frame activation off, a refresh request leaves the document as "old" even
      // though the file on disk now says "new".
      GeneralSettings.getInstance().isSyncOnFrameActivation = false
      Files.writeString(file, "new")
      runBlocking { requests.startSuspending(refresh) }
      assertEquals("old", document.text)

      GeneralSettings.getInstance().isSyncOnFrameActivation = true
      // Deleting b.txt before the second refresh checks that a refresh keeps the text of a
      // document whose file is gone.
      Files.delete(deleted)
      runBlocking { requests.startSuspending(refresh) }
      assertEquals("new", document.text)
      assertEquals("kept", deletedDocument.text)
    }
    finally {
      // Set again in finally so that a failed assertion does not leave the setting off for tests
      // run after this one.
      GeneralSettings.getInstance().isSyncOnFrameActivation = true
    }
  }
}
