package com.intellij.platform.split.connection.network.turn.data

/**
 * BINDING while a ChannelBind is outstanding, ACTIVE once it has succeeded.
 */
enum class ChannelState { BINDING, ACTIVE }
