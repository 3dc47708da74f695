package com.intellij.platform.split.connection.impl.session.buffered

/** What a connection attempt ended with. */
interface ConnectionResult
