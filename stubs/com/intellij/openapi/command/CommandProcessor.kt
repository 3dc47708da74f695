// Stand-in for the host platform's command processor: runs a change as one named, undoable command of a project.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

class CommandProcessor private constructor() {
  private val current = ThreadLocal<Runnable?>()
  private val currentName = ThreadLocal<String?>()
  private val transparent = ThreadLocal<Boolean>()

  /** The command that runs on this thread, if any. */
  val currentCommand: Runnable? get() = current.get()

  /** The name of the command that runs on this thread, if any. */
  val currentCommandName: String? get() = currentName.get()

  /** Whether an undo-transparent action (merged into the command before it) runs on this thread. */
  val isUndoTransparentActionInProgress: Boolean get() = transparent.get() == true

  /**
   * Ignores project and groupId and tells no command listeners, unlike the platform's processor.
   */
  fun executeCommand(project: Project?, runnable: Runnable, name: String?, groupId: Any?) {
    val outer = current.get()
    val outerName = currentName.get()
    current.set(runnable)
    currentName.set(name)
    try {
      runnable.run()
    }
    finally {
      current.set(outer)
      currentName.set(outerName)
    }
  }

  fun runUndoTransparentAction(action: Runnable) {
    val outer = transparent.get()
    transparent.set(true)
    try {
      action.run()
    }
    finally {
      transparent.set(outer)
    }
  }

  companion object {
    private val instance = CommandProcessor()

    @JvmStatic
    fun getInstance(): CommandProcessor = instance
  }
}
