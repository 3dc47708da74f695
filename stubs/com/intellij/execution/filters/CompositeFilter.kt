// Stand-in for the host platform's composite console filter: runs all its filters and joins what they find.
package com.intellij.execution.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class CompositeFilter(private val project: Project, private val filters: List<Filter>) : Filter, FilterMixin {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    // Unlike the platform, every filter runs even in dumb mode; project is unused.
    val items = filters.mapNotNull { it.applyFilter(line, entireLength) }.flatMap { it.getResultItems() }
    return if (items.isEmpty()) null else Filter.Result(items)
  }

  override fun shouldRunHeavy(): Boolean = filters.any { it is FilterMixin && it.shouldRunHeavy() }

  override fun applyHeavyFilter(copiedFragment: Document, startOffset: Int, startLineNumber: Int, consumer: (Filter.Result) -> Unit) {
    filters.filterIsInstance<FilterMixin>().filter { it.shouldRunHeavy() }
      .forEach { it.applyHeavyFilter(copiedFragment, startOffset, startLineNumber, consumer) }
  }
}
