package com.jetbrains.thinclient.lux.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.lux.LuxEventSynchronizer
import com.jetbrains.thinclient.lux.holders.LuxFrontendComponentHolder
import javax.swing.DefaultListModel

/**
 * Opens the LUX inspector on the host component of the context: the texts it draws, the events sent from it until
 * the inspector closes, and the context component as the chosen one. Outside a LUX window it does nothing.
 */
internal class LuxInspectorAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Both the holder and the synchronizer must be in the context, or nothing opens.
    val holder = e.getData(LuxFrontendComponentHolder.KEY) ?: return
    val synchronizer = e.getData(LuxEventSynchronizer.KEY) ?: return
    val events = DefaultListModel<LxEvent>()
    // Events sent before this point are not listed; collection lasts until the dialog's final
    // runnable ends this lifetime.
    val lifetime = LifetimeDefinition()
    synchronizer.addListener(lifetime, RegisterComponentListener(events))
    val dialog = LuxInspectorDialog()
    // Without this the listener would keep filling the model after the popup closes.
    dialog.setFinalRunnable { lifetime.terminate() }
    // Set before show, which reads it once for the label text.
    dialog.selectedComponent.set(e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT))
    // Building the TextListModel starts a forced host repaint.
    dialog.show(holder.panel, TextListModel(holder), events, ComponentSelectedPredicate(dialog))
  }
}
