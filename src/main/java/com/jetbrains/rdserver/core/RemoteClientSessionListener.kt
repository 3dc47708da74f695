package com.jetbrains.rdserver.core

import com.intellij.util.messages.Topic
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** Told of the steps of a remote client's project session as it starts (application listeners of [TOPIC]). */
interface RemoteClientSessionListener {
  /**
   * Only this first step gets the definition; the later steps get a read-only lifetime.
   */
  fun beforeProjectSessionInitialized(lifetime: LifetimeDefinition, projectSession: RemoteProjectSessionImpl) {}
  fun projectSessionStarting(projectSession: RemoteProjectSessionImpl, lifetime: Lifetime) {}
  fun projectSessionStarted(projectSession: RemoteProjectSessionImpl, solution: Solution, lifetime: Lifetime) {}

  /**
   * Published through syncPublisher, so listeners run on the publishing thread before publishing
   * returns.
   */
  companion object {
    @JvmField
    val TOPIC: Topic<RemoteClientSessionListener> = Topic.create("RemoteClientSessionListener", RemoteClientSessionListener::class.java)
  }
}
