package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.rd.ide.model.RdHighlighterProperties
import com.jetbrains.rd.ide.model.RdTextAttributesKey

/** The highlighter properties the client gets for markup of the backend. */
object BackendHighlighterRegistrationsHost {
  /** Layer of highlighters that come from the backend's filters and inspections. */
  private const val ADDITIONAL_SYNTAX_LAYER = 4000

  /**
   * Every key gets the same layer and non-greedy edges, so text typed at either end of a range
   * stays outside it.
   */
  fun createDefaultProperties(key: TextAttributesKey): RdHighlighterProperties =
    RdHighlighterProperties(ADDITIONAL_SYNTAX_LAYER, greedyToLeft = false, greedyToRight = false)
}

/**
 * Only the external name reaches the client.
 */
fun TextAttributesKey.toModel(): RdTextAttributesKey = RdTextAttributesKey(externalName)
