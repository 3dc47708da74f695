package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.psi.PsiFileSystemItem
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively

/** Deletes the selected files and directories. */
internal object BackendProjectViewDeleteElementProvider : DeleteProvider {
  /**
   * Elements that are not files or directories are ignored.
   */
  private fun items(dataContext: DataContext) = LangDataKeys.PSI_ELEMENT_ARRAY.getData(dataContext).orEmpty().filterIsInstance<PsiFileSystemItem>()

  override fun canDeleteElement(dataContext: DataContext): Boolean = items(dataContext).isNotEmpty()

  /**
   * Deletes directly on disk, directories with all their contents. If one item fails, the
   * exception stops the loop, and the items after it are left in place.
   */
  @OptIn(ExperimentalPathApi::class)
  override fun deleteElement(dataContext: DataContext) = items(dataContext).forEach { it.virtualFile.toNioPath.deleteRecursively() }
}
