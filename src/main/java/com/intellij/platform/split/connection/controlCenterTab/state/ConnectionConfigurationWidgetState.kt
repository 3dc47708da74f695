package com.intellij.platform.split.connection.controlCenterTab.state

import com.intellij.openapi.components.BaseState
import kotlin.time.DurationUnit

/** What the connection configuration tab keeps: its delays and settings, and which panels are expanded. */
class ConnectionConfigurationWidgetState : BaseState() {
  /**
   * Each duration is a nested state holding its own value and unit.
   */
  val delayPingDirect by property(ConnectionConfigDurationStateProperty())
  val delayPingUi by property(ConnectionConfigDurationStateProperty())
  val connectionIdleTimeout by property(ConnectionConfigDurationStateProperty())
  val pingsInterval by property(ConnectionConfigDurationStateProperty())
  val transportLifetimeTerminationDelay by property(ConnectionConfigDurationStateProperty())
  /**
   * Panels start expanded.
   */
  var pingPanelExpanded by property(true)
  var connectionStatePanelExpanded by property(true)
  var connectionConfigPanelExpanded by property(true)
}

/**
 * Defaults to 0 milliseconds.
 */
class ConnectionConfigDurationStateProperty : BaseState() {
  var value by property(0L)
  var unit by property(DurationUnit.MILLISECONDS)
}
