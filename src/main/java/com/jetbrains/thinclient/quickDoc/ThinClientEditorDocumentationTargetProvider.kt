package com.jetbrains.thinclient.quickDoc

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

/**
 * Quick documentation of the project's remote editors: the target at an offset of an editor, whose documentation
 * the backend gives. Each new session ends the one before it.
 */
internal class ThinClientEditorDocumentationTargetProvider(val project: Project) {
  /**
   * Each call to next() ends the lifetime it handed out before, and all of them end with the
   * project.
   */
  private val sessionLifetimes = SequentialLifetimes(project.lifetime)

  val nextLifetime: Lifetime get() = sessionLifetimes.next()

  /**
   * One target per request. Its backend session starts only when documentation is first needed.
   */
  fun documentationTargets(editorId: TextControlId, offset: Int): List<DocumentationTarget> =
    listOf(ThinClientDocumentationTarget(this, editorId, offset))
}
