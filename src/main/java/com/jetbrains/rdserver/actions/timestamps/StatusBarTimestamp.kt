/*
 * Supplies a status bar object to backend actions from a client session and an optional file
 * editor id. The id is stored in the model handed to the base class. Each read of the data
 * property resolves that id through the session's editor host and wraps the result in a new mock
 * status bar.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.wm.StatusBar
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.StatusBarTimestampModel
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.actions.ActionTimestampKey
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost

public class StatusBarTimestamp(private val session: ClientProjectSession, fileEditorId: RdFileEditorId?) : ActionTimestamp<StatusBarTimestampModel>(
  NAME, StatusBarTimestampModel(fileEditorId)
) {
  public companion object {
    public val NAME: ActionTimestampKey<StatusBarTimestamp, StatusBarTimestampModel> =
      ActionTimestampKey(PlatformDataKeys.STATUS_BAR.name)
  }

  override val data: StatusBar?
    get() {
      // With no id in the model, no lookup is made and fileEditor stays null.
      val fileEditor: FileEditor? = model.fileEditorId?.let { id -> BackendFileEditorHost.getInstance(session).getEditor(id) }
      // A fresh mock is built on every read, so this getter never returns null despite its
      // nullable type.
      return BackendMockStatusBar(session.project, fileEditor)
    }

}
