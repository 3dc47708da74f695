/*
 * Shares one top-level logger, registered under SplitConnection's class, through a JVM class named
 * LogHolder.
 */
@file:JvmName("LogHolder")

package com.intellij.platform.split.connection.coroutines

import com.intellij.openapi.diagnostic.Logger

val logger: Logger = Logger.getInstance(SplitConnection::class.java)
