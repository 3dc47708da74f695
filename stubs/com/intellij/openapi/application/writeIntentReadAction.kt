// Stand-in for the host platform's write-intent read action: runs the action holding the one write-intent lock.
package com.intellij.openapi.application

private val writeIntentLock = Any()

fun <T> writeIntentReadAction(action: () -> T): T = synchronized(writeIntentLock) { action() }
