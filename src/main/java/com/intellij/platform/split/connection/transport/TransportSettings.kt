package com.intellij.platform.split.connection.transport

/** The settings of a transport connection between a frontend and the backend. */
interface TransportSettings
