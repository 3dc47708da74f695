package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditor
import com.jetbrains.rd.ide.model.FileEditorModel
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.util.lifetime.Lifetime

/** Keeps a file editor and its model on the client together while the editor lives. */
class BackendFileEditorSynchronizer(val session: ClientProjectSession,
                                    val fileEditor: FileEditor,
                                    val id: RdFileEditorId,
                                    val model: FileEditorModel,
                                    val lifetime: Lifetime)
