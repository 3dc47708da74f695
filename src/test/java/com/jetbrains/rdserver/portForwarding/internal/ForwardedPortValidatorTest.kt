package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ForwardedPortValidatorTest {
  /**
   * A direct port: the backend port is passed to create, and the client port goes in the
   * attributes.
   */
  private fun direct(backend: Int, client: Int) = ForwardedPortImpl.create(backend, emptySet(),
    PerClientTcpForwardingConfigurationImpl(PerClientTcpForwardingConfigurationImpl.Attributes(client)), PortPresentation())

  /**
   * A reversed port: the client port is passed to create, and the backend port goes in the
   * attributes, hence the swapped parameter order.
   */
  private fun reverse(client: Int, backend: Int) = ForwardedPortImpl.create(client, emptySet(),
    PerClientTcpReversedForwardingConfigurationImpl(PerClientTcpForwardingConfigurationImpl.Attributes(backend)), PortPresentation())

  @Test
  fun `a port is refused when its side already uses the number, and taken when only the other side does`() {
    val existing = listOf(direct(8080, 9090), reverse(7000, 6000))

    // 9090 is in use only on the client side, so a direct port with backend 9090 and client 9091
    // is accepted.
    assertNull(ForwardedPortValidator.validatePort(existing, direct(9090, 9091)))
    // 8080 is already forwarded from the backend.
    assertInstanceOf(PortForwardingResult.PortAlreadyForwarded::class.java, ForwardedPortValidator.validatePort(existing, direct(8080, 1234)))
    // the backend already serves the reversed port on 6000
    val global = ForwardedPortImpl.create(6000, emptySet(), PortConfiguration.TcpForwarding(PortType.GLOBAL), PortPresentation())
    assertInstanceOf(PortForwardingResult.PortAlreadyForwarded::class.java, ForwardedPortValidator.validatePort(existing, global))
    // on the client, 9090 is taken by the direct port, 7000 by the reversed one
    assertInstanceOf(PortForwardingResult.PortAlreadyForwarded::class.java, ForwardedPortValidator.validatePort(existing, reverse(9090, 5000)))
    assertInstanceOf(PortForwardingResult.PortAlreadyForwarded::class.java, ForwardedPortValidator.validatePort(existing, reverse(7000, 5000)))
    // 8080 is in use only on the backend, so a reversed port with client 8080 is accepted.
    assertNull(ForwardedPortValidator.validatePort(existing, reverse(8080, 5000)))
  }

  @Test
  fun `port numbers outside the valid range are refused, exposed ports included`() {
    // TCP ports run from 1 to 65535. 70000 lies above that range, and the client port 0 below it.
    assertInstanceOf(PortForwardingResult.PortOutOfValidRange::class.java, ForwardedPortValidator.validatePort(emptyList(), direct(70000, 80)))
    assertInstanceOf(PortForwardingResult.PortOutOfValidRange::class.java, ForwardedPortValidator.validatePort(emptyList(), reverse(0, 80)))
    val exposed = { port: Int -> ForwardedPortImpl.create(port, emptySet(), PortConfiguration.UrlExposure("https://example.test"), PortPresentation()) }
    assertInstanceOf(PortForwardingResult.PortOutOfValidRange::class.java, ForwardedPortValidator.validatePort(emptyList(), exposed(-1)))
    // An exposed port on 443 is accepted even though a direct port already uses 443 on both sides.
    assertNull(ForwardedPortValidator.validatePort(listOf(direct(443, 443)), exposed(443)))
  }
}
