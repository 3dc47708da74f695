// Stand-in for the host platform's editor action helpers: the command groups of typing and of deleting.
package com.intellij.openapi.editor.actions

object EditorActionUtil {
  @JvmField
  val EDIT_COMMAND_GROUP: Any = Any()

  @JvmField
  val DELETE_COMMAND_GROUP: Any = Any()
}
