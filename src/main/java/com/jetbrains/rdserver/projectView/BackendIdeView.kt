package com.jetbrains.rdserver.projectView

import com.intellij.ide.IdeView
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem

/** The directories of the selected items (a file stands for its directory), where new files go. */
class BackendIdeView(private val selectedItems: () -> List<PsiFileSystemItem>?) : IdeView {
  /**
   * Duplicates are dropped, so two files in one directory yield it once; a null selection gives an
   * empty array.
   */
  override fun getDirectories(): Array<PsiDirectory> =
    selectedItems().orEmpty().mapNotNull { it as? PsiDirectory ?: (it as? PsiFile)?.containingDirectory }.distinct().toTypedArray()

  /**
   * Null when the selection covers no directory or more than one.
   */
  override fun getOrChooseDirectory(): PsiDirectory? = getDirectories().singleOrNull()
}
