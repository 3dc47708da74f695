package com.intellij.platform.split.connection.impl.client.session

import com.intellij.codeWithMe.ClientId

/** A connected client's session, while its lifetime lasts. */
interface ClientSession {
  val clientId: ClientId
}
