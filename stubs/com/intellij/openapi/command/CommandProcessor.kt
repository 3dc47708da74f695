// Stand-in for the host platform's command processor: runs a change as one named, undoable command of a project.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

class CommandProcessor private constructor() {
  private val current = ThreadLocal<Runnable?>()

  /** The command that runs on this thread, if any. */
  val currentCommand: Runnable? get() = current.get()

  fun executeCommand(project: Project?, runnable: Runnable, name: String?, groupId: Any?) {
    val outer = current.get()
    current.set(runnable)
    try {
      runnable.run()
    }
    finally {
      current.set(outer)
    }
  }

  companion object {
    private val instance = CommandProcessor()

    @JvmStatic
    fun getInstance(): CommandProcessor = instance
  }
}
