/*
 * Picks the renderer for UI DSL list rows: a BeUIDslListRowRenderer when the current ClientId is
 * not the local one, otherwise the renderer inherited from DefaultUiDslRendererProvider.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.codeWithMe.ClientId
import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider
import javax.swing.ListCellRenderer

class BeUIDslRendererProvider: DefaultUiDslRendererProvider() {
  // The custom renderer is only used when serving a remote client
  private fun isApplicable(): Boolean {
    return !ClientId.isCurrentlyUnderLocalId
  }

  override fun <T : Any?> getLcrRenderer(renderContent: (LcrRow<T>) -> Unit): ListCellRenderer<T> {
    return when {
      isApplicable() -> {
        BeUIDslListRowRenderer(renderContent)
      }
      else -> {
        // Local sessions get the parent's renderer built from the same renderContent lambda.
        super.getLcrRenderer(renderContent)
      }
    }
  }
}
