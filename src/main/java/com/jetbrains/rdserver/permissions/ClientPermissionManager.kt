package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientSession

/** What a client may do in the project. */
class ClientPermissionManager private constructor(private val session: ClientSession) {
  /** Guests may only read the project's files; the local user and the controller may change them. */
  fun hasFileWriteAccess(): Boolean = !session.isGuest

  /**
   * Builds a new manager on every call; it keeps no state beyond the session.
   */
  companion object {
    @JvmStatic
    fun getInstance(session: ClientSession): ClientPermissionManager = ClientPermissionManager(session)
  }
}
