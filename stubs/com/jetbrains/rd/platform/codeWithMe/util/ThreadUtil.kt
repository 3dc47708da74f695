// Stand-in for the rd platform's thread helpers.
package com.jetbrains.rd.platform.codeWithMe.util

object ThreadUtil {
  /** Lets [thread] end by itself for a while, then interrupts it and waits for it. */
  @JvmStatic
  fun gracefullyJoinThread(thread: Thread, timeoutMs: Long = 500) {
    if (thread == Thread.currentThread()) return
    thread.join(timeoutMs)
    thread.interrupt()
    thread.join(timeoutMs)
  }
}
