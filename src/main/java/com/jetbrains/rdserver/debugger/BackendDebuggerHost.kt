package com.jetbrains.rdserver.debugger

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.registry.Registry

/**
 * Local sessions never use it, whatever the registry says.
 */
object BackendDebuggerHost {
  /** Whether the debugger's tool window reaches this client as a remote (Lux) UI; the registry decides. */
  fun useLuxDebugger(session: ClientAppSession): Boolean = session.isRemote && Registry.`is`("rdct.lux.debugger")
}
