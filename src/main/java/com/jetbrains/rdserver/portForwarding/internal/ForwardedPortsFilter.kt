/*
 * Picks forwarded ports out of a list by direction and by port number. A port counts as direct
 * when its configuration is global or per-client direct, and as reversed when it is per-client
 * reversed, so a port that passes neither test is dropped by every filter. The public
 * direction-based functions branch on PortDirectionType and pass the work to private helpers,
 * which also match the target or counterpart port number. The backend and frontend lookups join
 * two of those helpers and swap which number is compared for each direction. Every result is a new
 * list that keeps the input order, and an empty input gives an empty result.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

object ForwardedPortsFilter {
    private val logger: Logger = Logger.getInstance(ForwardedPortsFilter::class.java)

    /**
     * The when has no else branch, so a new PortDirectionType value will not compile until it is
     * handled here and in the two number-based dispatchers below.
     */
    fun List<ForwardedPort>.filterPortsByDirection(direction: PortDirectionType): List<ForwardedPort> {
        return when (direction) {
            PortDirectionType.DIRECT -> filterDirectForwardedPorts()
            PortDirectionType.REVERSED -> filterReverseForwardedPorts()
        }
    }

    fun List<ForwardedPort>.filterDirectForwardedPorts(): List<ForwardedPort> {
        val res = mutableListOf<ForwardedPort>()
        for (forwardedPort in this) {
            // Global ports are grouped with per-client direct ones, so they show up in DIRECT
            // results and never in REVERSED ones.
            if (forwardedPort.configuration.isGlobalForwardedPort || forwardedPort.configuration.isPerClientDirectForwardedPort) {
                res.add(forwardedPort)
            }
        }

        return res
    }

    fun List<ForwardedPort>.filterReverseForwardedPorts(): List<ForwardedPort> {
        val res = mutableListOf<ForwardedPort>()
        for (forwardedPort in this) {
            // Only per-client reversed ports pass this test, which leaves out global ports even
            // though they pass the direct test above.
            if (forwardedPort.configuration.isPerClientReversedForwardedPort) {
                res.add(forwardedPort)
            }
        }

        return res
    }

    /**
     * For example, DIRECT with 8080 returns the direct ports whose targetPortNumber is 8080.
     * REVERSED compares the same field, but on reversed ports.
     */
    fun filterForwardedPortsByTargetPortNumber(
        ports: List<ForwardedPort>,
        portDirectionType: PortDirectionType,
        targetPortNumber: Int,
    ): List<ForwardedPort> {
        return when (portDirectionType) {
            PortDirectionType.DIRECT -> ports.filterDirectPortsByTargetPortNumber(targetPortNumber)
            PortDirectionType.REVERSED -> ports.filterReversePortsByTargetPortNumber(targetPortNumber)
        }
    }

    /**
     * Same as the target lookup, but it compares counterpartPortNumber. This means a REVERSED
     * search with 3000 finds reversed ports whose counterpart is 3000.
     */
    fun filterForwardedPortsByCounterpartPortNumber(
        ports: List<ForwardedPort>,
        portDirectionType: PortDirectionType,
        counterpartPortNumber: Int,
    ): List<ForwardedPort> {
        return when (portDirectionType) {
            PortDirectionType.DIRECT -> ports.filterDirectPortsByCounterpartPortNumber(counterpartPortNumber)
            PortDirectionType.REVERSED -> ports.filterReversePortsByCounterpartPortNumber(counterpartPortNumber)
        }
    }

    // Direct ports matched by target port, followed by reversed ports matched by counterpart port
    fun filterBackendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> {
        // With portNumber 3000, a direct port targeting 3000 and a reversed port whose counterpart
        // is 3000 are both returned, with the direct one first. A port passing both tests would
        // appear twice after the list concatenation.
        return ports.filterDirectPortsByTargetPortNumber(portNumber) +
                ports.filterReversePortsByCounterpartPortNumber(portNumber)
    }

    // Direct ports matched by counterpart port, followed by reversed ports matched by target port
    fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> {
        // Mirror of the backend lookup. A direct port whose counterpart is 3000 comes before a
        // reversed port targeting 3000.
        return ports.filterDirectPortsByCounterpartPortNumber(portNumber) +
                ports.filterReversePortsByTargetPortNumber(portNumber)
    }

    private fun List<ForwardedPort>.filterDirectPortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
        val res = mutableListOf<ForwardedPort>()
        for (forwardedPort in this) {
            // This direct test must stay in step with the one in filterDirectForwardedPorts and
            // the counterpart helper, or the lookups would disagree about which ports are direct.
            val isDirect = forwardedPort.configuration.isGlobalForwardedPort || forwardedPort.configuration.isPerClientDirectForwardedPort
            if (isDirect && forwardedPort.targetPortNumber == targetPortNumber) {
                res.add(forwardedPort)
            }
        }

        return res
    }

    private fun List<ForwardedPort>.filterDirectPortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
        val res = mutableListOf<ForwardedPort>()
        for (forwardedPort in this) {
            val isDirect = forwardedPort.configuration.isGlobalForwardedPort || forwardedPort.configuration.isPerClientDirectForwardedPort
            if (isDirect && forwardedPort.counterpartPortNumber == counterpartPortNumber) {
                res.add(forwardedPort)
            }
        }

        return res
    }

    private fun List<ForwardedPort>.filterReversePortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
        val res = mutableListOf<ForwardedPort>()
        for (forwardedPort in this) {
            // This reversed test must stay in step with the one in filterReverseForwardedPorts and
            // the counterpart helper below.
            val isReversed = forwardedPort.configuration.isPerClientReversedForwardedPort
            if (isReversed && forwardedPort.targetPortNumber == targetPortNumber) {
                res.add(forwardedPort)
            }
        }

        return res
    }

    private fun List<ForwardedPort>.filterReversePortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
        val res = mutableListOf<ForwardedPort>()
        for (forwardedPort in this) {
            val isReversed = forwardedPort.configuration.isPerClientReversedForwardedPort
            if (isReversed && forwardedPort.counterpartPortNumber == counterpartPortNumber) {
                res.add(forwardedPort)
            }
        }

        return res
    }
}
