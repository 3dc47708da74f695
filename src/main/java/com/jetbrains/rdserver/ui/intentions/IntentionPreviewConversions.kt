package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo

/** The preview as the client shows it; null for one it cannot show. */
internal fun IntentionPreviewInfo.toRd(): RdIntentionPreviewInfo? = when (this) {
  is IntentionPreviewInfo.Html -> RdIntentionPreviewInfo(content, null, null, null)
  is IntentionPreviewInfo.CustomDiff -> RdIntentionPreviewInfo(null, fileName, originalText, modifiedText)
  // EMPTY has no client form, so callers get null and the client shows no preview.
  IntentionPreviewInfo.EMPTY -> null
}
