package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.coroutines.Named
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * # Описание
 * ### Назначение
 * Этот интерфейс `TransportCreator`, объявляет абстрактные методы и свойства, которые должны быть реализованы конкретными типами транспортов.
 *
 * ### Структура
 * Интерфейс расширяет интерфейс [Named].
 */
interface TransportCreator : Named {

  /**
   * If open returns null, the registry counts this creator as failed for that start call, the same
   * as if open threw.
   */
  override val name: String
  /**
   * Открывает транспорт в рамках заданного `Lifetime`.
   */
  suspend fun open(transportLifetime: Lifetime): SessionConnector?
  /**
   * Тип транспорта.
   */
  val type: TransportType
}
