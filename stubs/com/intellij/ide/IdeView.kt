// Stand-in for the host platform's view of the directories that new files would go to.
package com.intellij.ide

import com.intellij.psi.PsiDirectory

interface IdeView {
  fun getDirectories(): Array<PsiDirectory>
  fun getOrChooseDirectory(): PsiDirectory?
}
