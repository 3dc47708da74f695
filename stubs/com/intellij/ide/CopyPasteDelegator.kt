// Stand-in for the host platform's copy, cut and paste of the files and directories a view has selected: copy or
// cut keeps the selection on the one clipboard; paste copies (or, after a cut, moves) the files into the paste
// target directory of the data context.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import java.nio.file.Path
import javax.swing.JComponent
import kotlin.io.path.copyToRecursively
import kotlin.io.path.deleteRecursively

abstract class CopyPasteDelegator(private val project: Project, private val keyReceiver: JComponent) {
  protected abstract fun getSelectedElements(): Array<PsiElement>

  private fun selectedFiles(): List<Path> = getSelectedElements().filterIsInstance<PsiFileSystemItem>().map { it.virtualFile.toNioPath }

  val copyProvider: CopyProvider = object : CopyProvider {
    override fun isCopyEnabled(dataContext: DataContext) = selectedFiles().isNotEmpty()
    override fun performCopy(dataContext: DataContext) = Clipboard.put(selectedFiles(), cut = false)
  }

  val cutProvider: CutProvider = object : CutProvider {
    override fun isCutEnabled(dataContext: DataContext) = selectedFiles().isNotEmpty()
    override fun performCut(dataContext: DataContext) = Clipboard.put(selectedFiles(), cut = true)
  }

  val pasteProvider: PasteProvider = object : PasteProvider {
    override fun isPasteEnabled(dataContext: DataContext) =
      Clipboard.files.isNotEmpty() && LangDataKeys.PASTE_TARGET_PSI_ELEMENT.getData(dataContext) is PsiDirectory

    @OptIn(kotlin.io.path.ExperimentalPathApi::class)
    override fun performPaste(dataContext: DataContext) {
      val target = (LangDataKeys.PASTE_TARGET_PSI_ELEMENT.getData(dataContext) as? PsiDirectory)?.virtualFile?.toNioPath ?: return
      val (files, cut) = synchronized(Clipboard) { Clipboard.files to Clipboard.cut }
      for (file in files) {
        // Unlike the platform, files are copied straight on disk, with no dialog or undo; an
        // existing target makes copyToRecursively throw.
        file.copyToRecursively(target.resolve(file.fileName), followLinks = false, overwrite = false)
        if (cut) file.deleteRecursively()
      }
      if (cut) Clipboard.put(emptyList(), cut = false)
    }
  }

  private object Clipboard {
    @Volatile var files: List<Path> = emptyList()
    @Volatile var cut: Boolean = false

    @Synchronized
    fun put(files: List<Path>, cut: Boolean) {
      this.files = files
      this.cut = cut
    }
  }
}
