package com.jetbrains.rdserver.session2

import com.intellij.platform.split.connection.a.J.b.PeerConnection
import com.intellij.platform.split.connection.a.J.b.PeerConnector
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CoroutineScope

// Suspend body that opens the connection bound to the given lifetime definition.
internal class ConnectionStartLambda(
    private val connector: PeerConnector,
    private val lifetimeDefinition: LifetimeDefinition
) {
    suspend operator fun invoke(scope: CoroutineScope): PeerConnection {
        return connector.open(lifetimeDefinition)
    }
}
