// Stand-in for the host platform's reference to a document an undoable action changed, by its file.
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

interface DocumentReference {
  val document: Document?
  val file: VirtualFile?
}
