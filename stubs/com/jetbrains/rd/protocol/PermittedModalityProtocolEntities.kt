// Stand-in for the rd platform's register of protocol models whose messages are pumped in a modality (so a
// modal dialog does not block them), each for as long as its lifetime lives.
package com.jetbrains.rd.protocol

import com.intellij.openapi.application.ModalityState
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

class PermittedModalityProtocolEntities private constructor() {
  private val modalities = ConcurrentHashMap<Any, ModalityState>()

  fun setModalityForPumping(lifetime: Lifetime, entity: Any, modality: ModalityState) {
    modalities[entity] = modality
    lifetime.onTermination { modalities.remove(entity, modality) }
  }

  fun getModality(entity: Any): ModalityState? = modalities[entity]

  companion object {
    private val instance = PermittedModalityProtocolEntities()

    @JvmStatic
    fun getInstance(): PermittedModalityProtocolEntities = instance
  }
}
