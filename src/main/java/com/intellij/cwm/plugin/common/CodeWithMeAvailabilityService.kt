package com.intellij.cwm.plugin.common

import com.intellij.idea.AppMode

/** Whether shared sessions are offered in this process: on a remote-development host. */
object CodeWithMeAvailabilityService {
  /**
   * Evaluated on every call. It is false in any process that is not a remote-development host.
   */
  @JvmStatic
  fun isAvailable(): Boolean = AppMode.isRemoteDevHost()
}
