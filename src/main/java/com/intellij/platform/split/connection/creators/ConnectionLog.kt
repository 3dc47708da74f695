package com.intellij.platform.split.connection.creators

import com.intellij.openapi.diagnostic.Logger

/**
 * Kotlin `object` для статического логгера.
 */
internal object ConnectionLog {

  /**
   * Создание статического логгера, который гарантирует, что он создается один раз, при первом обращении.
   */
  val log: Logger = Logger.getInstance(TransportCreatorRegistry::class.java)
}
