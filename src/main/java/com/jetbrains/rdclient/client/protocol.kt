package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import java.util.concurrent.ConcurrentHashMap

/**
 * An entry is removed when its session's lifetime ends, so finished sessions do not stay reachable
 * from this map.
 */
private val appSessionProtocols = ConcurrentHashMap<ClientAppSession, IProtocol>()

/** The protocol of an application session, which lives as long as the session. */
val ClientAppSession.protocol: IProtocol
  get() = appSessionProtocols.computeIfAbsent(this) { session ->
    Protocol(session.clientId.value, session.lifetime).also { session.lifetime.onTermination { appSessionProtocols.remove(session) } }
  }
