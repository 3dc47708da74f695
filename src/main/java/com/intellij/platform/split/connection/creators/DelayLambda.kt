package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.config.settings.ConnectionSettings
import kotlinx.coroutines.delay

/**
 * Класс, представляющий лямбда выражение для задержки.
 *
 * Объяснение этого класса:
 * - `internal class DelayLambda`:
 *     - Объявляет внутренний класс `DelayLambda`.
 *
 * - `suspend operator fun invoke()`:
 *     - Объявляет функцию `invoke` с модификатором `suspend`, что означает, что она может быть выполнена корутиной.
 * - `delay(ConnectionSettings.TimeoutSettings.getDelay().get())`:
 *     - Вызывает функцию `delay` и передает в нее длительность, возвращаемую `ConnectionSettings.TimeoutSettings.getDelay().get()`.
 */
internal class DelayLambda {

  /**
   * Подождать заданную в настройках задержку.
   */
  suspend operator fun invoke() = delay(ConnectionSettings.TimeoutSettings.getDelay().get());
}
