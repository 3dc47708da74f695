/*
 * Thin wrapper that hands a project session and its lifetime definition to a client session
 * listener's pre-initialization hook.
 */
package com.jetbrains.rdserver.session2

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl

internal fun initializeProjectSession(listener: RemoteClientSessionListener,
                                      definition: LifetimeDefinition,
                                      projectSession: RemoteProjectSessionImpl) {
  // The hook's result is returned as is, and nothing runs after it.
  return listener.beforeProjectSessionInitialized(definition, projectSession)
}
