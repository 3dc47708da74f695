package com.intellij.cwm.core.session

import com.jetbrains.codeWithMe.identity.ClientIdentity

/** The short name of a client that the collaboration server shows: its display name, with its user subject. */
object ClientMonikerFormatter {
  /**
   * Without a user subject the result is the display name alone, with no angle brackets.
   */
  fun format(identity: ClientIdentity): String =
    identity.getUserSubject()?.let { "${identity.displayName} <$it>" } ?: identity.displayName
}
