// Stand-in for the rd platform's lifetime-bound coroutine start with a soft cancellation on termination.
package com.jetbrains.rd.platform.codeWithMe.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs [block] in [context]; when this lifetime ends, [softCancel] is given the job, and the end waits up to [timeout]
 * for the job to finish.
 */
fun Lifetime.launchAndJoinOnTerminationWithSoftCancellation(
  name: String,
  timeout: Duration,
  softCancel: (Job) -> Unit,
  context: CoroutineContext,
  block: suspend CoroutineScope.() -> Unit,
): Job {
  val job = CoroutineScope(SupervisorJob() + context).launch(block = block)
  onTermination {
    softCancel(job)
    runBlocking { withTimeoutOrNull(timeout) { job.join() } }
  }
  return job
}
