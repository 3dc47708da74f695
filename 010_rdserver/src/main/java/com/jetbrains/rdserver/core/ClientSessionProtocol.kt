package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSession
import com.jetbrains.rd.framework.IProtocol

/** The protocol a remote client talks over: a per-client service of its application session. */
val ClientSession.protocol: IProtocol
  get() = ((this as? ClientProjectSession)?.appSession ?: this).getService(IProtocol::class.java)
          ?: throw IllegalStateException("client $clientId has no protocol")
