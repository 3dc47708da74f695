package com.intellij.platform.split.connection.creators

/**
 * Внутренний класс с объектом-компаньоном.
 *
 * Объяснение этого класса:
 * - `private constructor()`:
 *     - Определяет приватный конструктор, чтобы предотвратить создание экземпляров класса `TransportConstants`.
 */
internal class TransportConstants private constructor() {

  companion object
}
