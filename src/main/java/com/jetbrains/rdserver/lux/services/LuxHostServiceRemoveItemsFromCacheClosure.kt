package com.jetbrains.rdserver.lux.services

import kotlinx.coroutines.CoroutineScope

internal class LuxHostServiceRemoveItemsFromCacheClosure(private val items: List<Int>) : suspend (CoroutineScope) -> Unit {

    // Drops the given items from the cache of every live host connection
    override suspend fun invoke(scope: CoroutineScope) {
        // The same ids are removed from every connection. Connections that never cached them are
        // unaffected.
        LuxHostConnection.allInstances.forEach { connection ->
            connection.removeItemsFromCache(items)
        }
    }

}
