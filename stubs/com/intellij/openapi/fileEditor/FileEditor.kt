// Stand-in for the host platform's file editor: the editor of a file in an editor tab.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.vfs.VirtualFile

interface FileEditor {
  val file: VirtualFile?
  val name: String
}
