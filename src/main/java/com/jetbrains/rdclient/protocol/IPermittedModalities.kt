package com.jetbrains.rdclient.protocol

import com.intellij.openapi.application.ModalityState
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The modalities under which protocol messages are handled: a modal dialog that shows backend content allows its own.
 */
class IPermittedModalities private constructor() {
  /**
   * A set, so allowing the same modality twice keeps one entry.
   */
  private val permitted = CopyOnWriteArraySet<ModalityState>()

  /**
   * Call from inside the modal dialog, since whatever modality is current at the call is recorded.
   */
  fun allowPumpProtocolUnderCurrentModality() {
    permitted.add(ModalityState.current())
  }

  companion object {
    private val instance = IPermittedModalities()

    @JvmStatic
    fun getInstance(): IPermittedModalities = instance
  }
}
