package com.intellij.platform.frontend.split

import com.intellij.openapi.util.registry.Registry

/**
 * What this frontend process is: the controller of the backend (its owner), or a guest that joined it.
 */
object FrontendProcessInfo {
  /**
   * Read from the registry on every call, so a changed key takes effect at once.
   */
  @JvmStatic
  fun isController(): Boolean = Registry.`is`("frontend.process.controller")
}
