package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl

class ForwardedPortImpl private constructor(
  override val targetPortNumber: Int,
  override val counterpartPortNumber: Int,
  override val labels: Set<String>,
  override val configuration: PortConfiguration,
  val presentation: PortPresentation,
) : ForwardedPort {
  override val name: String? get() = presentation.name

  /**
   * Volatile, so a port marked invalid on one thread is seen as invalid by readers on others. It
   * is set to false when the manager removes the port.
   */
  @Volatile
  var isValid: Boolean = true
    private set

  fun setValid(valid: Boolean) {
    isValid = valid
  }

  override fun toString(): String = "ForwardedPort($targetPortNumber -> $counterpartPortNumber, ${configuration.javaClass.simpleName})"

  companion object {
    /** A port for [portNumber]; the other side uses the configuration's preferred port number, or the same one. */
    fun create(portNumber: Int, labels: Set<String>, configuration: PortConfiguration, presentation: PortPresentation): ForwardedPortImpl {
      // Per-client TCP forwarding, direct or reversed, uses the preferred port on the other side.
      // For example, target 8080 with preferred 9090 gives 8080 -> 9090. Any other configuration
      // maps the port to itself.
      val counterpart = when (configuration) {
        is PerClientTcpForwardingConfigurationImpl -> configuration.attributes.preferredPortNumber
        is PerClientTcpReversedForwardingConfigurationImpl -> configuration.attributes.preferredPortNumber
        else -> portNumber
      }
      return ForwardedPortImpl(portNumber, counterpart, labels, configuration, presentation)
    }
  }
}
