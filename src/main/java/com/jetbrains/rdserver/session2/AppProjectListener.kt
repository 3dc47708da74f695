/*
 * Forwards the platform's default-project creation event to session setup, passing along the
 * remote session and lifetime supplied at construction.
 */
package com.jetbrains.rdserver.session2

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.DefaultProjectListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl

class AppProjectListener internal constructor(private val remoteSession: RemoteAppSessionImpl,
                                              private val lifetimeDefinition: LifetimeDefinition) : DefaultProjectListener {
  override fun defaultProjectImplCreated(defaultProject: Project) {
    // Runs on each default-project creation callback and reuses the same session and lifetime
    // every time, because both are fixed at construction.
    beforeDefaultProjectInitialized(remoteSession, lifetimeDefinition, defaultProject)
  }
}
