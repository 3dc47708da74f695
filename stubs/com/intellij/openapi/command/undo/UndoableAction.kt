// Stand-in for the host platform's undoable action: the documents it changed (null: none known), and whether it
// is global (undone from any editor).
package com.intellij.openapi.command.undo

interface UndoableAction {
  val affectedDocuments: Array<DocumentReference>?
  val isGlobal: Boolean
}
