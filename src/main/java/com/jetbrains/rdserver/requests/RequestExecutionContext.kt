package com.jetbrains.rdserver.requests

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.requests.PatchEngine
import java.util.concurrent.ConcurrentHashMap

/** The client a request came from and the data it was made in. */
class RequestExecutionContext(val session: ClientAppSession, val dataContext: DataContext)

/**
 * One engine per client session, shared across threads.
 */
private val engines = ConcurrentHashMap<ClientAppSession, PatchEngine>()

/** The patch engine of this client's session, made on first use, gone when the session ends. */
fun ClientAppSession.getEngine(): PatchEngine = engines.computeIfAbsent(this) {
  /**
   * computeIfAbsent runs this at most once per session, so each session registers a single removal
   * handler.
   */
  PatchEngine().also { lifetime.onTermination { engines.remove(this) } }
}
