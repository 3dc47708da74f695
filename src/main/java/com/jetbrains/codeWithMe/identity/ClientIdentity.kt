package com.jetbrains.codeWithMe.identity

/** Who a connected client says it is: its display name and, when signed in, its user subject. */
class ClientIdentity(val displayName: String, private val userSubject: String?) {
  /**
   * Null for a client that is not signed in.
   */
  fun getUserSubject(): String? = userSubject
}
