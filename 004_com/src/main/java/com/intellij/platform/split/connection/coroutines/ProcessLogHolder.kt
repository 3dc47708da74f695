package com.intellij.platform.split.connection.coroutines

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

val LOG: Logger = logger<SessionConnector>()
