// Stand-in for the host platform's kinds of undoable actions the undo spy hears of.
package com.intellij.openapi.command.impl

enum class UndoableActionType { START_MARK, FINISH_MARK, EDITOR_TEXT, EDITOR_STATE, NON_UNDOABLE, OTHER }
