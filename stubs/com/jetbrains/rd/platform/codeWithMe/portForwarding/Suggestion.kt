// Stand-in for the rd platform's port-forwarding suggestion: a port the backend proposes to forward to a client.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import java.util.UUID

data class Suggestion(val id: UUID, val port: Int, val description: String)
