package com.jetbrains.rdserver.session2

import com.intellij.platform.split.connection.a.J.b.M
import com.intellij.platform.split.connection.a.J.b.Z
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CoroutineScope

// Suspend body that opens the connection bound to the given lifetime definition.
internal class ConnectionStartLambda(
    private val connection: Z,
    private val lifetimeDefinition: LifetimeDefinition
) {
    suspend operator fun invoke(scope: CoroutineScope): M {
        return connection.a(lifetimeDefinition)
    }
}
