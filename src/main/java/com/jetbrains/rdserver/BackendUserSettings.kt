package com.jetbrains.rdserver

/** Settings of the host's user: the name others see (`cwm.host.user.name`, the system user by default). */
object BackendUserSettings {
  /**
   * Read on every access, so a property set later takes effect.
   */
  val hostUserName: String get() = System.getProperty("cwm.host.user.name") ?: System.getProperty("user.name")
}
