// Stand-in for the host platform's editor factory: the editors that are open.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.EditorImpl
import java.util.concurrent.CopyOnWriteArrayList

class EditorFactory private constructor() {
  private val editors = CopyOnWriteArrayList<Editor>()

  val allEditors: Array<Editor> get() = editors.toTypedArray()

  fun createEditor(document: Document = com.intellij.openapi.editor.impl.DocumentImpl("")): Editor = object : EditorImpl() {
    override val document = document
    override val caretModel = CaretModel()
    override var colorsScheme = EditorColorsManager.getInstance().globalScheme
    override val project: com.intellij.openapi.project.Project? = null
    override val virtualFile: com.intellij.openapi.vfs.VirtualFile? = null
    override val isDisposed: Boolean get() = this !in editors
  }.also { editors.add(it) }

  fun releaseEditor(editor: Editor) {
    editors.remove(editor)
  }

  companion object {
    private val instance = EditorFactory()

    @JvmStatic
    fun getInstance(): EditorFactory = instance
  }
}
