// Stand-in for the host platform's remote-transfer UI settings: components and editors say by client property /
// user data whether they are sent to the client as controls and whether they paint quickly.
package com.intellij.ui

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import javax.swing.JComponent

object RemoteTransferUIManager {
  private const val WELL_BE_CONTROLIZABLE = "RemoteTransferUIManager.wellBeControlizable"
  private const val FORBID_LUX_BE_CONTROLIZATION = "RemoteTransferUIManager.forbidBeControlizationInLux"
  private const val PAINTED_QUICKLY = "RemoteTransferUIManager.paintedQuickly"
  private val EDITOR_FORBID_LUX_BE_CONTROLIZATION = Key.create<Boolean>(FORBID_LUX_BE_CONTROLIZATION)

  @JvmStatic
  fun isWellBeControlizable(component: JComponent): Boolean = component.getClientProperty(WELL_BE_CONTROLIZABLE) == true

  @JvmStatic
  fun isBeControlizationForbiddenInLux(component: JComponent): Boolean =
    component.getClientProperty(FORBID_LUX_BE_CONTROLIZATION) == true

  @JvmStatic
  fun isBeControlizationForbiddenInLux(editor: Editor): Boolean = editor.getUserData(EDITOR_FORBID_LUX_BE_CONTROLIZATION) == true

  @JvmStatic
  fun isPaintedQuickly(component: JComponent): Boolean = component.getClientProperty(PAINTED_QUICKLY) == true
}
