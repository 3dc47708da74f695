// Stand-in for the host platform's clipboard and delete providers, asked through the data context of an action.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext

interface CopyProvider {
  fun isCopyEnabled(dataContext: DataContext): Boolean
  fun performCopy(dataContext: DataContext)
}

interface CutProvider {
  fun isCutEnabled(dataContext: DataContext): Boolean
  fun performCut(dataContext: DataContext)
}

interface PasteProvider {
  fun isPasteEnabled(dataContext: DataContext): Boolean
  fun performPaste(dataContext: DataContext)
}

interface DeleteProvider {
  fun canDeleteElement(dataContext: DataContext): Boolean
  fun deleteElement(dataContext: DataContext)
}
