package com.jetbrains.rdserver.options

import kotlinx.coroutines.CoroutineScope

// Offers the client its first settings session.
internal class BackendRemoteSettingsHostBindRefreshClosure(private val host: BackendRemoteSettingsHost) : suspend (CoroutineScope) -> Unit {
  /**
   * requestRefresh only schedules work, so this returns before any session exists.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    host.requestRefresh()
  }
}
