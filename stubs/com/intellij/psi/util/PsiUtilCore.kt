// Stand-in for the host platform's PSI look-ups.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import java.nio.file.Files

object PsiUtilCore {
  @JvmStatic
  fun findFileSystemItem(project: Project?, file: VirtualFile?): PsiFileSystemItem? {
    if (project == null || file == null || !Files.exists(file.toNioPath)) return null
    return if (Files.isDirectory(file.toNioPath)) PsiDirectory(project, file) else PsiFile(project, file)
  }
}
