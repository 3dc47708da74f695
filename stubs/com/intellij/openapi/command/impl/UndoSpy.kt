// Stand-in for the host platform's undo spy: told of commands, undoable actions and undo/redo of a project.
package com.intellij.openapi.command.impl

import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

interface UndoSpy {
  fun undoRedoPerformed(project: Project?, editor: FileEditor?, isUndo: Boolean)

  fun commandStarted(project: Project?, undoConfirmationPolicy: UndoConfirmationPolicy)

  fun commandFinished(project: Project?, commandName: String?, commandGroupId: Any?, isTransparent: Boolean)

  fun undoableActionAdded(project: Project?, action: UndoableAction, type: UndoableActionType)

  fun commandMergerFlushed(project: Project?)
}
