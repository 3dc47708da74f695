package com.jetbrains.rdserver.ports

/** The port a host listens on. */
sealed interface PortSpec {
  val port: Int
}

data class ExplicitPort(override val port: Int) : PortSpec

object DefaultPorts {
  /**
   * Exposed to Java callers as a static field.
   */
  @JvmField
  val UniversalStarter: PortSpec = ExplicitPort(5990)
}
