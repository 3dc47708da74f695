/*
 * Holds one logger tied to ClientWireRegistry's class, reachable from Java as LogHolder.
 */
@file:JvmName("LogHolder")

package com.intellij.platform.split.connection.registry

import com.intellij.openapi.diagnostic.Logger

val LOG: Logger = Logger.getInstance(ClientWireRegistry::class.java)

/**
 * Returns the same LOG instance rather than creating another logger.
 */
fun getLogger(): Logger = LOG
