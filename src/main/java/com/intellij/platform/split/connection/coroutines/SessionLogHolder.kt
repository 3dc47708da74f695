/*
 * A logger that only this file can use.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

/**
 * Its category is ChannelConnection.
 */
private val log: Logger = logger<ChannelConnection>()
