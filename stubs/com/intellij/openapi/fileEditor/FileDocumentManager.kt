// Stand-in for the host platform's file document manager: the document of a file, made once from its text, and
// the file of a document; a document whose file changed on disk is read again when asked to.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap

class FileDocumentManager private constructor() {
  private val documents = ConcurrentHashMap<VirtualFile, Document>()
  private val files = ConcurrentHashMap<Document, VirtualFile>()
  private val loadedTexts = ConcurrentHashMap<VirtualFile, String>()

  /**
   * Never null here, even for a directory or a file missing on disk, unlike the platform.
   */
  fun getDocument(file: VirtualFile): Document? = documents.computeIfAbsent(file) {
    DocumentImpl(read(file).also { loadedTexts[file] = it }).also { files[it] = file }
  }

  fun getFile(document: Document): VirtualFile? = files[document]

  /**
   * Reads again the documents whose files' text changed on disk since they were read; the document of a file no longer
   * on disk stays as it is.
   */
  fun reloadChangedDocuments() = documents.forEach { (file, document) ->
    if (!Files.isRegularFile(file.toNioPath)) return@forEach
    val text = Files.readString(file.toNioPath)
    if (loadedTexts.put(file, text) != text) (document as DocumentImpl).setText(text)
  }

  private fun read(file: VirtualFile): String = if (Files.isRegularFile(file.toNioPath)) Files.readString(file.toNioPath) else ""

  companion object {
    private val instance = FileDocumentManager()

    @JvmStatic
    fun getInstance(): FileDocumentManager = instance
  }
}
