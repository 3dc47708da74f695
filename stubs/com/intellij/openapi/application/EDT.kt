// Stand-in for the host platform's UI dispatcher and modality states: coroutines on the AWT event thread.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.awt.EventQueue
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Ignores any ModalityStateElement in the context, unlike the platform's Dispatchers.EDT, which
 * honours it.
 */
private object EdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext): Boolean = !EventQueue.isDispatchThread()

  override fun dispatch(context: CoroutineContext, block: Runnable) = EventQueue.invokeLater(block)

  override fun toString(): String = "EDT"
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = EdtDispatcher

class ModalityState private constructor(private val name: String) {
  override fun toString(): String = name

  companion object {
    private val ANY = ModalityState("ANY")
    private val NON_MODAL = ModalityState("NON_MODAL")

    @JvmStatic
    fun any(): ModalityState = ANY

    @JvmStatic
    fun nonModal(): ModalityState = NON_MODAL

    /** The modality of the modal dialog that is showing, if any. */
    @JvmStatic
    fun current(): ModalityState =
      java.awt.Window.getWindows().lastOrNull { it is java.awt.Dialog && it.isModal && it.isShowing }
        ?.let { ModalityState(it.name) } ?: NON_MODAL
  }
}

/** The modality that UI coroutines of this context run in. */
class ModalityStateElement(val modalityState: ModalityState) : AbstractCoroutineContextElement(ModalityStateElement) {
  companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext = ModalityStateElement(this)
