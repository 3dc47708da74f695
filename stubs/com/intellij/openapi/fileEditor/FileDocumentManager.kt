// Stand-in for the host platform's file document manager: the document of a file, made once from its text, and
// the file of a document.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap

class FileDocumentManager private constructor() {
  private val documents = ConcurrentHashMap<VirtualFile, Document>()
  private val files = ConcurrentHashMap<Document, VirtualFile>()

  fun getDocument(file: VirtualFile): Document? = documents.computeIfAbsent(file) {
    DocumentImpl(if (Files.isRegularFile(file.toNioPath)) Files.readString(file.toNioPath) else "").also { files[it] = file }
  }

  fun getFile(document: Document): VirtualFile? = files[document]

  companion object {
    private val instance = FileDocumentManager()

    @JvmStatic
    fun getInstance(): FileDocumentManager = instance
  }
}
