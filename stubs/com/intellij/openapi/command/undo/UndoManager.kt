// Stand-in for the host platform's undo manager of a project (a project service in META-INF/plugin.xml): whether
// an undo or a redo runs.
package com.intellij.openapi.command.undo

import com.intellij.openapi.project.Project

abstract class UndoManager {
  abstract fun isUndoInProgress(): Boolean

  abstract fun isRedoInProgress(): Boolean

  companion object {
    @JvmStatic
    fun getInstance(project: Project): UndoManager =
      project.getService(UndoManager::class.java) ?: throw IllegalStateException("no undo manager")
  }
}
