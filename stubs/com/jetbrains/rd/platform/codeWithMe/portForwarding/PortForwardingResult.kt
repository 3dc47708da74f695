// Stand-in for the rd platform's outcome of asking for a forwarded port: the port, or why there is none.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

sealed class PortForwardingResult {
  class Success(val port: ForwardedPort) : PortForwardingResult()

  sealed class Error(val message: String) : PortForwardingResult() {
    override fun toString(): String = "${javaClass.simpleName}($message)"
  }

  class PortAlreadyForwarded(val portNumber: Int) : Error("Port $portNumber is already forwarded")
  class PortOutOfValidRange(val portNumber: Int, val validRange: IntRange) : Error("Port $portNumber is not in $validRange")
  class CyclicForwardingError(val portNumber: Int) : Error("Forwarding port $portNumber would make a cycle")
  class DeclinedByUsers(val portNumber: Int) : Error("Forwarding port $portNumber was declined")
}
