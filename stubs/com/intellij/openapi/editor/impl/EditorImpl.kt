// Stand-in for the host platform's editor implementation: its content component in a scroll pane, kind, selection,
// painting suppression, user data, and the logical position at a point of it (lines of the component font's height, columns of its character width).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.util.Key
import java.awt.BorderLayout
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import java.util.concurrent.ConcurrentHashMap

abstract class EditorImpl : Editor {
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  override val contentComponent: EditorComponentImpl by lazy { EditorComponentImpl(this) }

  var editorKind: EditorKind = EditorKind.MAIN_EDITOR
  val selectionModel = SelectionModel()
  val scrollPane: JScrollPane by lazy { JScrollPane(contentComponent) }
  /** The editor's outer component, which holds its scroll pane. */
  val component: JComponent by lazy { JPanel(BorderLayout()).apply { add(scrollPane) } }

  @Volatile
  var isPaintingSuppressed: Boolean = false
    private set

  fun suppressPainting(suppress: Boolean) {
    isPaintingSuppressed = suppress
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }

  fun xyToLogicalPosition(point: Point): LogicalPosition {
    val metrics = contentComponent.getFontMetrics(contentComponent.font)
    // Only font metrics are used; scrolling, folding and soft wraps are ignored, unlike the
    // platform.
    return LogicalPosition(maxOf(0, point.y / maxOf(1, metrics.height)), maxOf(0, point.x / maxOf(1, metrics.charWidth(' '))))
  }
}
