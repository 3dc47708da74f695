package com.intellij.platform.split.connection.transport

/** One channel of a transport connection. */
interface TransportChannel
