package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.ProjectModel
import com.jetbrains.rd.ide.model.projectModel
import java.util.concurrent.ConcurrentHashMap

/**
 * Keyed by client id. An entry is removed when its session's lifetime ends, so a later session
 * with the same id gets a new protocol.
 */
private val protocols = ConcurrentHashMap<ClientId, IProtocol>()

/** The protocol to this session's client: one per session, ending with it. */
val ClientAppSession.protocol: IProtocol
  get() = protocols.computeIfAbsent(clientId) {
    Protocol(clientId.value, lifetime).also { lifetime.onTermination { protocols.remove(clientId) } }
  }

/** The model of this session's project on the client's protocol. */
val ClientProjectSession.protocolModel: ProjectModel
  get() = appSession.protocol.projectModel(project.basePath ?: project.name)
