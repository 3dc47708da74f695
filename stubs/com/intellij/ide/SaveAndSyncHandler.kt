// Stand-in for the host platform's save-and-sync handler: a refresh of the file system it is asked for reads the
// cached documents whose files changed on disk again (at once; there is no virtual file system here to refresh).
package com.intellij.ide

import com.intellij.openapi.fileEditor.FileDocumentManager

class SaveAndSyncHandler private constructor() {
  fun scheduleRefresh() {
    FileDocumentManager.getInstance().reloadChangedDocuments()
  }

  companion object {
    private val instance = SaveAndSyncHandler()

    @JvmStatic
    fun getInstance(): SaveAndSyncHandler = instance
  }
}
