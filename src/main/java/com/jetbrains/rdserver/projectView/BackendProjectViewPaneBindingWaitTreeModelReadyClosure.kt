package com.jetbrains.rdserver.projectView

import kotlinx.coroutines.CoroutineScope

/**
 * Running it on the UI thread makes the caller wait until earlier UI work has finished.
 */
internal class BackendProjectViewPaneBindingWaitTreeModelReadyClosure : suspend (CoroutineScope) -> Unit {
    // Does no work of its own; running it only passes through a suspension point.
    override suspend fun invoke(scope: CoroutineScope) {
    }
}
