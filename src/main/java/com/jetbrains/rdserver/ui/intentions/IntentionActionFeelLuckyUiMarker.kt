package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.jetbrains.rdserver.ui.feelLuckUi.FeelLuckyUiMarker

/** UI shown by an intention the client chose in the Alt+Enter menu. */
class IntentionActionFeelLuckyUiMarker private constructor(val action: IntentionAction) : FeelLuckyUiMarker() {
  companion object {
    /**
     * The constructor is private, so this is the only way to build a marker, and each call returns
     * a new one.
     */
    fun createToken(action: IntentionAction): IntentionActionFeelLuckyUiMarker = IntentionActionFeelLuckyUiMarker(action)
  }
}
