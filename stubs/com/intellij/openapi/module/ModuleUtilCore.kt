// Stand-in for the host platform's module look-ups: the module whose content root holds an element's file.
package com.intellij.openapi.module

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem

object ModuleUtilCore {
  @JvmStatic
  fun findModuleForPsiElement(element: PsiElement): Module? {
    val file = ((element as? PsiFileSystemItem) ?: element.containingFile)?.virtualFile ?: return null
    return ModuleManager.getInstance(element.project).modules
      .filter { file.toNioPath.startsWith(it.contentRoot.toNioPath) }
      .maxByOrNull { it.contentRoot.toNioPath.nameCount }
  }
}
