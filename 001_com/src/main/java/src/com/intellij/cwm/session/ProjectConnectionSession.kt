package com.intellij.cwm.session

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rdserver.a.d

class ProjectConnectionSession(private val session: ClientProjectSession):
        com.jetbrains.rdserver.a.r(session)
{
    override fun getConnectionManager(): d { return CwmSessionRegistry.forProject(session.project).connectionManager() }
}
