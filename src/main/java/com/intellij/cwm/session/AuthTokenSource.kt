package com.intellij.cwm.session

import com.intellij.cwm.plugin.options.EnterpriseAuthTokenProvider
import com.intellij.cwm.plugin.options.EnterpriseAuthTokenResult
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The enterprise auth token of this application, shared as one state in the source's own scope. */
class AuthTokenSource {
  /**
   * Looked up again on every access.
   */
  val tokenProvider: EnterpriseAuthTokenProvider get() = service()
  /**
   * SupervisorJob: one failing child coroutine does not cancel the others in this scope.
   */
  private val scope = CoroutineScope(SupervisorJob())
  private val lock = Mutex()
  private var state: StateFlow<EnterpriseAuthTokenResult>? = null

  fun coroutineScope(): CoroutineScope = scope

  /**
   * The mutex lets only one caller build the state. Later and concurrent callers all get that same
   * StateFlow.
   */
  suspend fun authTokenState(): StateFlow<EnterpriseAuthTokenResult> =
    lock.withLock { state ?: AuthTokenStateLambda(this)(scope).also { state = it } }
}
