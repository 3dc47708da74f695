package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ProtocolLambdaTest {
  @Suppress("UNCHECKED_CAST")
  @Test
  fun `protocol providers return their protocol`() {
    val client = Protocol("client", Lifetime.Eternal)
    val server = Protocol("server", Lifetime.Eternal)
    // Both providers are cast to suspend function types, which is unchecked, hence the
    // suppression.
    val clientProvider = ClientProtocolLambda(client, null) as suspend () -> IProtocol
    val serverProvider = ServerProtocolLambda(server, null) as suspend () -> IProtocol

    // The provider returns the very protocol it was built with, not a copy.
    assertSame(client, runBlocking { clientProvider() })
    assertSame(server, runBlocking { serverProvider() })
  }
}
