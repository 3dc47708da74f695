package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError

/** Why UI is shown: the marker of the interaction that runs now for a client. */
abstract class FeelLuckyUiMarker

/** UI shown by an action the client asked to run. */
class ActionFeelLuckyUiMarker : FeelLuckyUiMarker()

/** UI shown because the client answered a control (closed a popup). */
class BeControlsFeelLuckyUiMarker : FeelLuckyUiMarker()

/** Tracks, per client, the UI interaction that is running, so that UI it opens is known to come from it. */
class BackendFeelLuckyUiHelper {
  @Volatile
  var currentMarker: FeelLuckyUiMarker? = null
    private set

  /**
   * The previous marker is restored in finally even if block throws, so calls can nest.
   */
  fun <T> executeWithUiInteractionMarker(marker: FeelLuckyUiMarker, block: () -> T): T {
    val previous = currentMarker
    currentMarker = marker
    try {
      return block()
    }
    finally {
      currentMarker = previous
    }
  }

  /** Runs [block] as part of the interaction of [marker] unless another interaction is running, which it joins. */
  fun tryExecuteWithUiInteractionMarker(marker: FeelLuckyUiMarker, block: () -> Unit) {
    // A running interaction keeps its own marker, and block runs inside it without this marker.
    if (currentMarker == null) executeWithUiInteractionMarker(marker, block) else block()
  }

  /** Whether popups made now are plain component popups, not converted for the client. */
  @Volatile
  var isComponentPopupAllowed: Boolean = false
    private set

  /**
   * The previous flag is restored afterwards, so a nested call keeps the outer setting.
   */
  fun <T> allowComponentPopup(block: () -> T): T {
    val previous = isComponentPopupAllowed
    isComponentPopupAllowed = true
    try {
      return block()
    }
    finally {
      isComponentPopupAllowed = previous
    }
  }

  companion object {
    /**
     * Throws when the session has no such service instead of returning null.
     */
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper =
      session.getService(BackendFeelLuckyUiHelper::class.java) ?: throw serviceNotFoundError(session, BackendFeelLuckyUiHelper::class.java)
  }
}
