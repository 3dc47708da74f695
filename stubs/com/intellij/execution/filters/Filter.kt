// Stand-in for the host platform's console filter: finds highlighted ranges and hyperlinks in a line of output;
// a filter that also implements FilterMixin may run a slower pass over the whole document.
package com.intellij.execution.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.TextAttributes

interface Filter {
  open class ResultItem(private val highlightStartOffset: Int,
                        private val highlightEndOffset: Int,
                        private val hyperlinkInfo: HyperlinkInfo?,
                        private val highlightAttributes: TextAttributes? = null,
                        private val followedHyperlinkAttributes: TextAttributes? = null) {
    fun getHighlightStartOffset(): Int = highlightStartOffset
    fun getHighlightEndOffset(): Int = highlightEndOffset
    fun getHyperlinkInfo(): HyperlinkInfo? = hyperlinkInfo
    fun getHighlightAttributes(): TextAttributes? = highlightAttributes
    fun getFollowedHyperlinkAttributes(): TextAttributes? = followedHyperlinkAttributes
  }

  class Result(private val resultItems: List<ResultItem>) {
    fun getResultItems(): List<ResultItem> = resultItems
  }

  /** [line] ends at [entireLength] in the whole text. */
  fun applyFilter(line: String, entireLength: Int): Result?
}

interface FilterMixin {
  fun shouldRunHeavy(): Boolean

  fun applyHeavyFilter(copiedFragment: Document, startOffset: Int, startLineNumber: Int, consumer: (Filter.Result) -> Unit)
}
