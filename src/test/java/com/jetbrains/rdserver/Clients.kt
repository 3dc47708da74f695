package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType

/** A client that connects to the host now, as the session code does. */
fun connectClient(name: String, type: ClientType = ClientType.GUEST): ClientAppSessionImpl =
  ClientAppSessionImpl(ClientId(name), type).also { ClientSessionsManager.addAppSession(it) }

fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
  val end = System.currentTimeMillis() + timeoutMs
  // Polls every 20 ms until the deadline.
  while (System.currentTimeMillis() < end) {
    if (condition()) return true
    Thread.sleep(20)
  }
  // One last check after the deadline, so a condition met during the final sleep still counts.
  return condition()
}
