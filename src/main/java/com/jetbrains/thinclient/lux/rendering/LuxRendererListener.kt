package com.jetbrains.thinclient.lux.rendering

import com.jetbrains.rd.ide.model.LxDrawOperation

/**
 * Told of each draw operation of the host once it is drawn on the client's buffer.
 */
interface LuxRendererListener {
  /**
   * Called for every operation, text or not, after it is drawn, so the buffer already shows it.
   */
  fun afterDrawOperationAppliedOnBuffer(operation: LxDrawOperation)
}
