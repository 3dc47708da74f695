package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.impl.session.buffered.ConnectionResult

/**
 * Класс, представляющий лямбда выражение для подключения.
 *
 * Объяснение этого класса:
 * - `internal class ConnectLambda(private val connection: SessionConnector)`:
 *     - Объявляет внутренний класс `ConnectLambda`, который принимает `SessionConnector` в качестве аргумента.
 *     - `private val connection`: Объявляет приватную неизменяемую переменную `connection` для хранения переданного `SessionConnector`.
 * - `suspend operator fun invoke(): ConnectionResult`:
 *     - Объявляет функцию `invoke` с модификатором `suspend`, что означает, что она может быть выполнена корутиной.
 *     - Функция возвращает значение типа `ConnectionResult`.
 * - `connection.handshake()`:
 *     - Получает объект `Handshake` из `SessionConnector`.
 * - `.connect()`:
 *     - Вызывает метод `connect` объекта `Handshake` и возвращает его результат.
 */
internal class ConnectLambda(private val connection: SessionConnector) {

  /**
   * Выполнить подключение и вернуть результат.
   */
  suspend operator fun invoke(): ConnectionResult {
    return connection.handshake().connect()
  }
}
