package com.intellij.platform.split.connection.wire.client.storage

/** The host's store of client wires: the client wire registry. */
typealias WireStorage = com.intellij.platform.split.connection.registry.ClientWireRegistry
