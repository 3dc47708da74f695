// Stand-in for the host platform's PSI of files and directories: an element of a file of the local file system.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface PsiElement {
  val project: Project
  val containingFile: PsiFile?
}

abstract class PsiFileSystemItem(override val project: Project, val virtualFile: VirtualFile) : PsiElement {
  val name: String get() = virtualFile.name

  override fun equals(other: Any?): Boolean = other is PsiFileSystemItem && other.javaClass == javaClass && other.virtualFile == virtualFile
  override fun hashCode(): Int = virtualFile.hashCode()
  override fun toString(): String = "${javaClass.simpleName}:${virtualFile.name}"
}

class PsiFile(project: Project, virtualFile: VirtualFile) : PsiFileSystemItem(project, virtualFile) {
  override val containingFile: PsiFile get() = this
  val containingDirectory: PsiDirectory? get() = virtualFile.toNioPath.parent?.let { PsiDirectory(project, VirtualFile(it)) }
}

class PsiDirectory(project: Project, virtualFile: VirtualFile) : PsiFileSystemItem(project, virtualFile) {
  override val containingFile: PsiFile? get() = null
}

