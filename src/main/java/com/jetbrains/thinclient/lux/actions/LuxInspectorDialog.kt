package com.jetbrains.thinclient.lux.actions

import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.popup.AbstractPopup
import com.jetbrains.rd.ide.model.LxEvent
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListModel

/**
 * The LUX inspector, a popup: the texts a host component draws, the input events sent from it, and the component
 * chosen in it (shown while one is).
 */
class LuxInspectorDialog : AbstractPopup() {
  /**
   * Only read once in show for the label text; later changes reach the label only through the
   * predicate's visibility.
   */
  val selectedComponent = AtomicProperty<Component?>(null)
  val texts = JList<String>()
  val events = JList<LxEvent>()
  val selection = JLabel()

  /**
   * The models are set before the content is built, so items already in them appear at once.
   */
  fun show(owner: Component, textModel: ListModel<String>, eventModel: ListModel<LxEvent>, componentSelected: ComponentPredicate) {
    texts.model = textModel
    events.model = eventModel
    // With no selected component the label gets no text.
    selection.text = selectedComponent.get()?.javaClass?.simpleName
    selection.isVisible = componentSelected()
    // After showing, visibility follows the predicate on each change.
    componentSelected.addListener { selection.isVisible = it }
    setContent(JPanel(BorderLayout()).apply {
      add(JBScrollPane(texts), BorderLayout.WEST)
      add(JBScrollPane(events), BorderLayout.CENTER)
      add(selection, BorderLayout.SOUTH)
    })
    show(owner)
  }
}
