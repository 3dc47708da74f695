/*
 * Ties a client project session to the connection manager that its project's registry entry
 * supplies.
 */
package com.intellij.cwm.session

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rdserver.session2.ConnectionHandler

class ProjectConnectionSession(private val session: ClientProjectSession):
        com.jetbrains.rdserver.session2.ClientSessionHolder(session)
{
    /**
     * The getter looks it up again on every read and keeps no cached copy.
     */
    public override val connectionManager: ConnectionHandler get() = CwmSessionRegistry.forProject(session.project).connectionManager()
}
