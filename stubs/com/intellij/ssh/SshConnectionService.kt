// Stand-in for the host platform's SSH service: the connector to the user's SSH agent, found by the agent proxy
// library's connector factory.
package com.intellij.ssh

import com.jcraft.jsch.agentproxy.AgentProxyException
import com.jcraft.jsch.agentproxy.Connector
import com.jcraft.jsch.agentproxy.ConnectorFactory
import java.util.function.Supplier

class SshConnectionService private constructor() {
  /** The agent connector with its name, or null when there is no agent. */
  val agentProxyConnectorFactory: Supplier<Pair<Connector, String>?> = Supplier {
    try {
      ConnectorFactory.getDefault().createConnector()?.let { it to it.name }
    }
    catch (_: AgentProxyException) {
      null
    }
  }

  companion object {
    private val instance = SshConnectionService()

    @JvmStatic
    fun getInstance(): SshConnectionService = instance
  }
}
