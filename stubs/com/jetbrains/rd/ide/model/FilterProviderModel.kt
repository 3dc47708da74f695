// Stand-in for the rd protocol's generated console-filter model of a project: the client asks the backend to run
// the filters over text (an RdCall) and to navigate to a hyperlink it found (a signal).
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal

enum class FilterKind { Console, StackTrace, All }

data class RdTextAttributesKey(val externalName: String)

data class RdHighlighterProperties(val layer: Int, val greedyToLeft: Boolean, val greedyToRight: Boolean)

abstract class FilterHighlighterModelBase {
  abstract val id: Long
  abstract val start: Int
  abstract val end: Int
}

data class FilterHighlighterModel(val key: RdTextAttributesKey, override val id: Long, val properties: RdHighlighterProperties,
                                  override val start: Int, override val end: Int) : FilterHighlighterModelBase()

data class FilterHyperlinkModel(val includeInOccurenceNavigation: Boolean, val key: RdTextAttributesKey, override val id: Long,
                                val properties: RdHighlighterProperties, override val start: Int, override val end: Int) : FilterHighlighterModelBase()

data class FilterContext(val text: String, val filterKind: FilterKind)

data class FilterNavigateContext(val text: String, val filterKind: FilterKind, val hyperlink: FilterHyperlinkModel)

class FilterProviderModel {
  val applyFilter: RdCall<FilterContext, List<FilterHighlighterModelBase>> = RdCall()
  val navigate: Signal<FilterNavigateContext> = Signal()
}

val ProjectModel.filterProviderModel: FilterProviderModel
  get() = getOrCreateExtension(FilterProviderModel::class.java) { FilterProviderModel() }
