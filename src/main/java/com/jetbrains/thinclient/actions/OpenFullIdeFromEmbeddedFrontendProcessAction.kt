package com.jetbrains.thinclient.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Opens the project of an embedded frontend in a full IDE process: runs the command of the registry key
 * `frontend.full.ide.command` with the project's path.
 */
internal class OpenFullIdeFromEmbeddedFrontendProcessAction : DumbAwareAction() {
  /**
   * Runs in the background on the project's lifetime, or on an eternal lifetime when the event has
   * no project.
   */
  override fun actionPerformed(e: AnActionEvent) {
    (e.project?.lifetime ?: Lifetime.Eternal).launchBackground(OpenFullIdeFromEmbeddedFrontendProcessActionActionPerformedClosure(this, e))
  }

  fun startFullIde(project: Project?): Process {
    // Splits on single spaces and drops empty pieces, so "a  b" gives [a, b]. An argument cannot
    // contain a space.
    val command = Registry.stringValue("frontend.full.ide.command").split(' ').filter { it.isNotEmpty() }
    check(command.isNotEmpty()) { "no full IDE command is set (frontend.full.ide.command)" }
    // The project path, when known, is the last argument. The child process shares this process's
    // standard streams.
    return ProcessBuilder(command + listOfNotNull(project?.basePath)).inheritIO().start()
  }
}
