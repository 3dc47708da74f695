package com.intellij.cwm.session

import com.intellij.cwm.plugin.options.EnterpriseAuthTokenResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

internal class AuthTokenStateLambda(private val source: AuthTokenSource) {
    // The given scope is not used; the flow is shared in the source's own scope.
    suspend operator fun invoke(scope: CoroutineScope): StateFlow<EnterpriseAuthTokenResult> =
        source.tokenProvider.getAuthTokenFlow().stateIn(source.coroutineScope())
}
