package com.intellij.platform.split.connection.buffered

import com.intellij.openapi.diagnostic.Logger

/**
 * Shared by this file's classes and named after BufferedByteChannel, whichever class logs.
 */
internal val logger: Logger = Logger.getInstance(BufferedByteChannel::class.java)
