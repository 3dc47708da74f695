/*
 * A shared logger for the whole package.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.split.connection.creators.SessionConnector

/**
 * This logger is public and uses SessionConnector as its category.
 */
val LOG: Logger = logger<SessionConnector>()
