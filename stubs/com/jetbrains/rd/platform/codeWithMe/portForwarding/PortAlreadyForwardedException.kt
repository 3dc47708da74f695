// Stand-in for the rd platform's error for a port number that another forwarded port already uses.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

class PortAlreadyForwardedException(message: String, val existingPort: ForwardedPort) : Exception(message)
