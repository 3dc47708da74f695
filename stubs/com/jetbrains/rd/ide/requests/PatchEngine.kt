// Stand-in for the rd platform's patch engine of a client: changes made in open (accumulating) sessions are
// collected and built into one patch for the client; sessions nest and close in reverse order.
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.RdPatch
import java.io.Closeable

class PatchEngine : RdPatchEngine {
  class AccumulatingSession(val taskId: String) {
    val changeScope: ChangeScope = ChangeScope()

    fun buildPatchAndClear(): RdPatch = RdPatch(taskId, changeScope.takeChanges())
  }

  inner class SessionHandle(val session: AccumulatingSession) : Closeable {
    override fun close() {
      synchronized(sessions) { sessions.remove(session) }
    }
  }

  private val sessions = ArrayList<AccumulatingSession>()

  val hasActivePatch: Boolean get() = synchronized(sessions) { sessions.isNotEmpty() }

  /** The change scope of the innermost open session. */
  val currentScope: ChangeScope
    get() = synchronized(sessions) { sessions.lastOrNull() ?: throw IllegalStateException("no active patch") }.changeScope

  fun getCurrentChangeScope(): ChangeScope = currentScope

  override fun getCurrentSession(): AccumulatingSession? = synchronized(sessions) { sessions.lastOrNull() }

  fun softAssertThereIsNoActivePatch(request: String) {
    if (hasActivePatch) Logger.getInstance(PatchEngine::class.java).error("There is an active patch: $request")
  }

  fun openAccumulatingSession(nested: Boolean, taskId: String): SessionHandle {
    if (!nested) softAssertThereIsNoActivePatch(taskId)
    val session = AccumulatingSession(taskId)
    synchronized(sessions) { sessions.add(session) }
    return SessionHandle(session)
  }

  fun closeCurrentSession(reason: String) {
    Logger.getInstance(PatchEngine::class.java).info(reason)
    synchronized(sessions) { sessions.removeLastOrNull() }
  }
}
