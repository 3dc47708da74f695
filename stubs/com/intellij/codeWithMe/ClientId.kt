// Stand-in for the host platform's client ids: the id of the client (local user or a remote guest) on whose
// behalf the current thread or coroutine works.
package com.intellij.codeWithMe

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

data class ClientId(val value: String) {
  companion object {
    private val threadClientId = ThreadLocal<ClientId?>()

    @JvmStatic
    val localId: ClientId = ClientId("Host")

    val currentOrNull: ClientId?
      @JvmName("currentOrNullValue") get() = threadClientId.get()

    @JvmStatic
    fun getCurrentOrNull(): ClientId? = threadClientId.get()

    @JvmStatic
    val current: ClientId get() = threadClientId.get() ?: localId

    @JvmStatic
    val isCurrentlyUnderLocalId: Boolean get() = current == localId

    @JvmStatic
    fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T {
      val old = threadClientId.get()
      threadClientId.set(clientId)
      try {
        return action()
      }
      finally {
        threadClientId.set(old)
      }
    }

    @JvmStatic
    fun <T> withClientId(clientId: ClientId?, action: () -> T): T = withExplicitClientId(clientId, action)

    @JvmStatic
    fun coroutineContext(): CoroutineContext = current.asContextElement()
  }

  private class Element(val clientId: ClientId) : AbstractCoroutineContextElement(Key), ThreadContextElement<ClientId?> {
    object Key : CoroutineContext.Key<Element>

    override fun updateThreadContext(context: CoroutineContext): ClientId? = threadClientId.get().also { threadClientId.set(clientId) }

    override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId?) = threadClientId.set(oldState)
  }

  fun asContextElement(): CoroutineContext = Element(this)
}

fun ClientId.asContextElement(): CoroutineContext = asContextElement()
