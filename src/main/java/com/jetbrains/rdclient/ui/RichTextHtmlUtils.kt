package com.jetbrains.rdclient.ui

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * HTML from the backend with attributed parts, `<attr key="NAME">text</attr>`, whose colours come from the
 * client's colour scheme.
 */
object RichTextHtmlUtils {
  /**
   * The lazy group stops at the first closing tag, and DOT_MATCHES_ALL lets the text span lines.
   */
  private val attributedPart = Regex("""<attr key="([^"]*)">(.*?)</attr>""", RegexOption.DOT_MATCHES_ALL)

  /** The HTML with each attributed part in its foreground colour; null for blank HTML. */
  fun highlightAttributedParts(html: String): String? {
    if (html.isBlank()) return null
    val scheme = EditorColorsManager.getInstance().globalScheme
    return attributedPart.replace(html) { match ->
      val text = match.groupValues[2]
      val color = scheme.getAttributes(TextAttributesKey.find(match.groupValues[1]))?.foregroundColor
      // Only the RGB bits are kept: 0xFF336699 becomes #336699. An unknown key or one with no
      // foreground leaves the bare text.
      if (color == null) text else "<span style=\"color:#%06x\">%s</span>".format(color.rgb and 0xffffff, text)
    }
  }
}
