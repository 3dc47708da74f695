/*
 * Looks up a process's full command line by its process ID.
 */
package com.jetbrains.rdserver.session2

import com.jetbrains.rdserver.portForwarding.utils.ProcessInfoUtil

internal suspend fun commandLineOf(pid: Int): String {
  return ProcessInfoUtil.getForCurrentOs().get(pid).commandLine
}
