package com.intellij.platform.rpc.split

import com.intellij.openapi.util.registry.Registry

/** How the split RPC reaches its protocol: 0 hands the protocol over without checks, any other value checks its state. */
object RdTransportFactory {
  /**
   * Read from the registry on every call; the value is not cached.
   */
  @JvmStatic
  fun mode(): Int = Registry.intValue("rpc.split.transport.mode")
}
