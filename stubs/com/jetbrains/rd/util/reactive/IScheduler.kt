// Stand-in for the rd framework's schedulers: where the handlers of calls and signals run.
package com.jetbrains.rd.util.reactive

interface IScheduler {
  fun queue(action: () -> Unit)
}
