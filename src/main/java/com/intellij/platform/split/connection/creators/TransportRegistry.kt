/*
 * Declares a registry that holds TransportCreator instances, lists them all or by TransportType,
 * and starts one to get a SessionConnector.
 */
package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Интерфейс, описывающий реестр транспортов.
 */
interface TransportRegistry
{
  fun register(creator: TransportCreator)
  fun registerAll(creators: List<TransportCreator>)
  fun getTransports(): List<TransportCreator>
  fun getTransportsOfType(transportType: TransportType): List<TransportCreator>
  // Suspends; callers must handle a null result.
  suspend fun start(callerLifetime: Lifetime): SessionConnector?
}
