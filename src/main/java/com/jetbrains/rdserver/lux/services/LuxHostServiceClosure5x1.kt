package com.jetbrains.rdserver.lux.services

import kotlinx.coroutines.CoroutineScope

internal class LuxHostServiceClosure5x1(private val items: List<Int>) : suspend (CoroutineScope) -> Unit {

    // Drops the given items from the cache of every live host connection
    override suspend fun invoke(scope: CoroutineScope) {
        LuxHostConnection.allInstances.forEach { connection ->
            connection.removeItemsFromCache(items)
        }
    }

}
