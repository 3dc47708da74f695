package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil

/** The session of the client that controls this host, if one is connected. */
fun Application.getControllerSessionOrNull(): ClientAppSession? = ClientSessionsUtil.sessions(this, ClientKind.CONTROLLER).firstOrNull()
