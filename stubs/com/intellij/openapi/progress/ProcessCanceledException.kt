// Stand-in for the host platform's cancellation of a running task.
package com.intellij.openapi.progress

class ProcessCanceledException(cause: Throwable? = null) : RuntimeException(cause)
