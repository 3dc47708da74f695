// Stand-in for the rd UI's Swing view of a backend-described control.
package com.jetbrains.rd.ui.bindable

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/**
 * This stub gives an empty panel holding the control only as a client property, unlike the rd UI,
 * which builds the control's Swing view.
 */
fun BeControl.getView(lifetime: Lifetime): JComponent = BeControlsAccessibleJPanel().also { panel ->
  panel.putClientProperty(BeControl::class.java, this)
  lifetime.onTermination { panel.parent?.remove(panel) }
}
