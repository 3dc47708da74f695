// Stand-in for the rd platform's connection life-cycle states.
package com.jetbrains.rd.platform.codeWithMe.comms.state

sealed class ConnectionStateKind {
  object NotConnected : ConnectionStateKind()
  object Connecting : ConnectionStateKind()
  object Connected : ConnectionStateKind()
  data class Faulted(val reason: Throwable?) : ConnectionStateKind()
  object Closed : ConnectionStateKind()
  data class Declined(val reason: Any?) : ConnectionStateKind()
  data class Terminated(val exitCode: Int, val message: String?) : ConnectionStateKind()

  override fun toString(): String = javaClass.simpleName
}
