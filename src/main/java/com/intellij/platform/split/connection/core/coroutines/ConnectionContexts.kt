package com.intellij.platform.split.connection.core.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope that connection attempts run in, and the context each is launched with. */
class ConnectionContexts private constructor() {
  /**
   * SupervisorJob keeps one failed attempt from cancelling its siblings. IO suits blocking socket
   * work.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  fun scope(): CoroutineScope = scope

  companion object {
    /**
     * The private constructor makes this the only instance.
     */
    private val instance = ConnectionContexts()

    fun instance(): ConnectionContexts = instance

    /**
     * Returns a new name element on each call. The name tags coroutines launched with it.
     */
    fun launchContext(): CoroutineContext = CoroutineName("split connection")
  }
}
