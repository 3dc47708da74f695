package com.jetbrains.rdserver.toolWindow

import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

/** The contents of a client's tool window; the selected one fills its component. */
class BackendContentManager(private val toolWindow: BackendToolWindow) : ContentManager {
  private val contents = CopyOnWriteArrayList<Content>()
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
  private var selected: Content? = null

  private val panel = object : JPanel(BorderLayout()), ComponentWithEmptyText {
    private val emptyText = StatusText()
    override fun getEmptyText(): StatusText = emptyText
  }

  /**
   * The selected content's component is the panel's only child.
   */
  override fun getComponent(): JComponent = panel

  override fun addContent(content: Content) {
    contents.add(content)
    listeners.forEach { it.contentAdded(ContentManagerEvent(content)) }
    // The first content added becomes the selected one.
    if (selected == null) setSelectedContent(content)
  }

  override fun removeContent(content: Content, dispose: Boolean): Boolean {
    if (!contents.remove(content)) return false
    listeners.forEach { it.contentRemoved(ContentManagerEvent(content)) }
    // Removing the selected content selects the first one left, or leaves the panel empty when
    // none is left.
    if (selected == content) {
      selected = null
      panel.removeAll()
      contents.firstOrNull()?.let(::setSelectedContent)
    }
    return true
  }

  override fun getContents(): Array<Content> = contents.toTypedArray()

  override fun getContentCount(): Int = contents.size

  override fun getSelectedContent(): Content? = selected

  override fun setSelectedContent(content: Content) {
    // Contents not added here and the current selection are ignored, so listeners never get a
    // repeated selectionChanged.
    if (content !in contents || content == selected) return
    selected = content
    panel.removeAll()
    panel.add(content.component, BorderLayout.CENTER)
    listeners.forEach { it.selectionChanged(ContentManagerEvent(content)) }
  }

  override fun addContentManagerListener(listener: ContentManagerListener) {
    listeners.add(listener)
  }

  /**
   * Clears everything without firing contentRemoved or selectionChanged.
   */
  override fun dispose() {
    contents.clear()
    listeners.clear()
    selected = null
    panel.removeAll()
  }

  override fun toString(): String = "BackendContentManager(${toolWindow.id})"
}
