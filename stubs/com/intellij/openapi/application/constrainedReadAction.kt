// Stand-in for the host platform's read actions that wait for constraints (documents committed) first; the
// stand-in's documents are always committed, so the action runs holding the write-intent lock's read side.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

class ReadConstraint private constructor(val project: Project) {
  companion object {
    @JvmStatic
    fun withDocumentsCommitted(project: Project): ReadConstraint = ReadConstraint(project)
  }
}

suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T = writeIntentReadAction(action)
