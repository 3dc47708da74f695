/*
 * Checks whether a proposed forwarded port can join the existing ones: it returns a
 * PortForwardingResult naming the problem, or null when the port passes. validatePort picks a
 * check by configuration kind. Global and per-client direct ports get the direct check, per-client
 * reversed ports get the reverse check, and exposed ports get only the range check. The direct and
 * reverse checks go in order: range, then whether the number is already forwarded on that side,
 * then whether a direct/reversed pair would form a loop. The only state is the logger.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

object ForwardedPortValidator {
    private val logger: Logger = Logger.getInstance(ForwardedPortValidator::class.java)

    /**
     * The first matching branch wins. A configuration of none of the four kinds throws
     * IllegalStateException instead of returning a result.
     */
    fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
        val result = when {
            port.configuration.isGlobalForwardedPort -> validateDirectPort(ports, port)
            port.configuration.isPerClientDirectForwardedPort -> validateDirectPort(ports, port)
            port.configuration.isPerClientReversedForwardedPort -> validateReversePort(ports, port)
            port.configuration.isExposedPort -> validateExposedPort(port)
            else -> throw IllegalStateException("Unhandled configuration type ${port.configuration::class.simpleName}")
        }

        logger.debug { "Port validation result: $result" }

        return result
    }

    /**
     * Returns PortOutOfValidRange for a number outside
     * PortForwardingConfiguration.validPortsRange, and null when the number lies inside it.
     */
    fun validatePortInRange(portNumber: Int): PortForwardingResult? {
        val range = PortForwardingConfiguration.validPortsRange
        if (portNumber !in range)
            return PortForwardingResult.PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange)

        return null
    }

    private fun validateDirectPort(
        ports: List<ForwardedPort>,
        forwardedPort: ForwardedPort,
    ): PortForwardingResult? {
        // Only validatePort calls this, and it routes just direct kinds here. The require guards
        // against other callers and throws IllegalArgumentException.
        require(forwardedPort.configuration.isGlobalForwardedPort || forwardedPort.configuration.isPerClientDirectForwardedPort) {
            "Port configuration must be marked as direct port, but has ${forwardedPort.configuration.javaClass.simpleName}"
        }

        val portNumber = forwardedPort.targetPortNumber

        // An out-of-range number returns at once, so the filter and cycle checks below only ever
        // see numbers in the valid range.
        validatePortInRange(portNumber)?.let { return it }

        // Check filter for backend forwarded ports
        val backendForwardedPorts = ForwardedPortsFilter.filterBackendForwardedPorts(ports, portNumber)
        // Any backend port already forwarded on this number makes the new direct port a duplicate.
        if (backendForwardedPorts.isNotEmpty()) {
            return PortForwardingResult.PortAlreadyForwarded(portNumber)
        }

        // Direct ports are checked only for a backend-side cycle. Reverse ports use the frontend
        // variant instead.
        if (isBackendCyclicForwarding(ports, portNumber))
            return PortForwardingResult.CyclicForwardingError(portNumber)

        return null
    }

    private fun validateReversePort(
        ports: List<ForwardedPort>,
        forwardedPort: ForwardedPort,
    ): PortForwardingResult? {
        require(forwardedPort.configuration.isPerClientReversedForwardedPort) {
            "Port configuration must be marked as reverse port, but has ${forwardedPort.configuration.javaClass.simpleName}"
        }

        val portNumber = forwardedPort.targetPortNumber

        validatePortInRange(portNumber)?.let { return it }

        // Check filter for frontend forwarded ports
        val frontendForwardedPorts = ForwardedPortsFilter.filterFrontendForwardedPorts(ports, portNumber)
        // Any frontend port already forwarded on this number makes the new reverse port a
        // duplicate.
        if (frontendForwardedPorts.isNotEmpty()) {
            return PortForwardingResult.PortAlreadyForwarded(portNumber)
        }

        // This is the mirror of the direct case: reverse ports are checked only for a
        // frontend-side cycle.
        if (isFrontendCyclicForwarding(ports, portNumber))
            return PortForwardingResult.CyclicForwardingError(portNumber)

        return null
    }

    private fun validateExposedPort(
        forwardedPort: ForwardedPort
    ): PortForwardingResult? {
        require(forwardedPort.configuration.isExposedPort) {
            "Port configuration must be marked as exposed port, but has ${forwardedPort.configuration::class.simpleName}"
        }

        val portNumber = forwardedPort.targetPortNumber
        // Exposed ports need no duplicate or cycle check, so the range result is returned as is.
        return validatePortInRange(portNumber)
    }

    private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
        return isBackendCyclicForwarding(ports, portNumber) || isFrontendCyclicForwarding(ports, portNumber)
    }

    /**
     * Pairs direct ports whose target is portNumber with reversed ports whose counterpart is
     * portNumber. If either list is empty, no pair can exist, so the method returns false before
     * the nested loop.
     */
    private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
        val backendNonTrivialMappedDirectPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
            ports,
            PortDirectionType.DIRECT,
            portNumber
        )
        if (backendNonTrivialMappedDirectPorts.isEmpty()) return false

        val backendNonTrivialMappedReversedPorts =
            ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(
                ports,
                PortDirectionType.REVERSED,
                portNumber,
            )
        if (backendNonTrivialMappedReversedPorts.isEmpty()) return false

        for (directPort in backendNonTrivialMappedDirectPorts) {
            for (reversedPort in backendNonTrivialMappedReversedPorts) {
                if (isPortsCauseCyclicForwarding(directPort, reversedPort))
                    return true
            }
        }

        return false
    }

    /**
     * The filters here are swapped from the backend variant: direct ports are matched by
     * counterpart and reversed ports by target.
     */
    private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
        val frontendNonTrivialMappedDirectPorts =
            ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, portNumber)
        if (frontendNonTrivialMappedDirectPorts.isEmpty()) return false

        val frontendNonTrivialMappedReversedPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
            ports,
            PortDirectionType.REVERSED,
            portNumber,
        )
        if (frontendNonTrivialMappedReversedPorts.isEmpty()) return false

        for (directPort in frontendNonTrivialMappedDirectPorts) {
            for (reversePort in frontendNonTrivialMappedReversedPorts) {
                if (isPortsCauseCyclicForwarding(directPort, reversePort))
                    return true
            }
        }

        return false
    }

    /**
     * Two ports form a cycle when each one's target is the other's counterpart. For example, a
     * direct port 8080→9090 and a reversed port 9090→8080 return true. If the reversed counterpart
     * were 8081, the second comparison would fail and the result would be false.
     */
    private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean {
        if (directPort.targetPortNumber != reversePort.counterpartPortNumber)
            return false

        return directPort.counterpartPortNumber == reversePort.targetPortNumber
    }
}
