package com.intellij.platform.split.connection.impl.transport.errors

import java.io.IOException

/**
 * Extends IOException, so handlers written for I/O errors also catch it.
 */
class TransportException(message: String) : IOException(message)
