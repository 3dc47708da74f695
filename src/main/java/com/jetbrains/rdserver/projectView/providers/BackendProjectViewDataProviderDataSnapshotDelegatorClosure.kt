package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import javax.swing.JComponent

/** Copy, cut and paste of the PSI items of the selected project-view nodes. */
internal class BackendProjectViewDataProviderDataSnapshotDelegatorClosure(
  private val selectedNodes: List<ProjectViewNode<*>>?,
  private val provider: BackendProjectViewDataProvider,
  project: Project,
  keyReceiver: JComponent,
) : CopyPasteDelegator(project, keyReceiver) {
  /**
   * Read at each copy, cut or paste from the nodes captured with this snapshot; empty when none of
   * them have PSI items.
   */
  override fun getSelectedElements(): Array<PsiElement> =
    with(BackendProjectViewDataProvider) { provider.psiItemsOf(selectedNodes) }.orEmpty().toTypedArray()
}
