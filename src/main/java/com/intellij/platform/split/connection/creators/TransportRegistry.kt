package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Интерфейс, описывающий реестр транспортов.
 */
interface TransportRegistry
{
  fun register(creator: Transport2)
  fun registerAll(creators: List<Transport2>)
  fun getTransports(): List<Transport2>
  fun getTransportsOfType(transportType: TransportType): List<Transport2>
  suspend fun start(lifetime: Lifetime): SessionConnector?
}
