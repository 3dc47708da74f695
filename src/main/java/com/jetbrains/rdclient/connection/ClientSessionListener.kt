package com.jetbrains.rdclient.connection

import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Told when the client's application session with a backend starts; [lifetime] ends with it.
 */
interface ClientSessionListener {
  /**
   * Work started for the session should be bound to lifetime so it stops when the session ends.
   */
  fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession)

  companion object {
    // A JVM field, so Java code reads the topic as a plain static field.
    @JvmField
    val TOPIC: Topic<ClientSessionListener> = Topic.create("client session", ClientSessionListener::class.java)
  }
}
