// Stand-in for the host platform's popup menus of components: the actions of a group at a place.
package com.intellij.ui

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

object PopupHandler {
  @JvmStatic
  fun installPopupMenu(component: JComponent, group: ActionGroup?, place: String) {
    component.addMouseListener(object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) = show(e)
      override fun mouseReleased(e: MouseEvent) = show(e)

      private fun show(e: MouseEvent) {
        if (!e.isPopupTrigger || group == null) return
        val menu = JPopupMenu(place)
        // Unlike the platform, actions are never updated first, so hidden ones appear too.
        group.getChildren(null).forEach { action ->
          menu.add(JMenuItem(action.templatePresentation.text ?: action.javaClass.simpleName)).addActionListener { action.actionPerformed(AnActionEvent(null)) }
        }
        menu.show(component, e.x, e.y)
      }
    })
  }
}
