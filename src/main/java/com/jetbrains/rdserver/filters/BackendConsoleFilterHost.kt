/*
 * Runs the IDE's console and stack-trace filters over text sent by a client and reports the
 * resulting highlights and hyperlinks back through the protocol model. Once the service starts, it
 * binds two handlers on the UI thread. applyFilter computes items in a non-blocking read action
 * and completes an RdTask with models tagged by fresh ids. navigate reruns the same filters on the
 * same text and follows the hyperlink of the item whose model equals the clicked one, so it relies
 * on the filters giving the same items again. Both handlers share calculateItems and createModel,
 * and both stop once the service lifetime ends.
 */
package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.CompositeFilter
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.Filter.ResultItem
import com.intellij.execution.impl.EditorHyperlinkSupport
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.toModel
import java.util.concurrent.atomic.AtomicLong

internal class BackendConsoleFilterHost(private val session: ClientProjectSession) : LifetimedService() {
  companion object {
    private val LOG = Logger.getInstance(BackendConsoleFilterHost::class.java)
  }

  /**
   * Supplies ids for models sent by applyFilter and is atomic because requests run on pooled
   * executor threads. Navigation reuses the clicked hyperlink's id, so the match there depends
   * only on offsets, attributes and model type.
   */
  private val idCounter = AtomicLong()

  init {
    serviceLifetime.launchOnUi {
      bindWithModel()
    }
  }

  private fun bindWithModel() {
    val filterProviderModel = session.protocolModel.filterProviderModel
    filterProviderModel.navigate.advise(serviceLifetime) { context ->
      // Re-run the filters on the text and navigate to the item whose model matches the clicked hyperlink
      ReadAction.nonBlocking<ResultItem?> {
        calculateItems(context.text, context.filterKind)
          .firstOrNull { item -> createModel(item, context.hyperlink.id) == context.hyperlink }
      }
        .expireWhen { serviceLifetime.isNotAlive }
        .withDocumentsCommitted(session.project)
        .finishOnUiThread(ModalityState.any()) { item ->
          item?.getHyperlinkInfo()?.navigate(session.project)
        }
        .submit(AppExecutorUtil.getAppExecutorService())
    }
    // The task is returned at once and completed later from the read action. If any filter throws,
    // the exception is logged and an empty list is sent instead.
    filterProviderModel.applyFilter.set { _, context ->
      val task = RdTask<List<FilterHighlighterModelBase>>()
      ReadAction.nonBlocking(Runnable {
        val results = runCatching {
          calculateItems(context.text, context.filterKind).mapNotNull { item -> createModel(item, idCounter.getAndIncrement()) }
        }.getOrLogException(LOG)
        task.set(results ?: emptyList())
      })
        .expireWhen { serviceLifetime.isNotAlive }
        .withDocumentsCommitted(session.project)
        .submit(AppExecutorUtil.getAppExecutorService())
      task
    }
  }

  private fun calculateItems(text: String, filterKind: FilterKind): List<ResultItem> {
    val doc = DocumentImpl(text, true)
    doc.setReadOnly(true)
    val filter = createFilter(filterKind)
    val items = mutableListOf<ResultItem>()
    for (i in 0 until doc.getLineCount()) {
      val startOffset = doc.getLineStartOffset(i)
      val line = EditorHyperlinkSupport.getLineText(doc, i, true)
      filter
        .applyFilter(line, startOffset + line.length)
        ?.let { items.addAll(it.getResultItems()) }
    }
    // Heavy filters run once over the whole document from offset 0, and their callback appends to
    // the same list as the per-line results.
    if (filter.shouldRunHeavy()) {
      filter
        .applyHeavyFilter(doc, 0, 0) { items.addAll(it.getResultItems()) }
    }
    return items
  }

  private fun createFilter(filterKind: FilterKind): CompositeFilter {
    val project = session.project
    // FilterKind.All selects both groups, and any other kind selects at most one group.
    val needStacktrace = filterKind == FilterKind.StackTrace || filterKind == FilterKind.All
    val needConsole = filterKind == FilterKind.Console || filterKind == FilterKind.All
    val stacktraceFilters: List<Filter> =
      if (needStacktrace) AnalyzeStacktraceUtil.EP_NAME.getExtensions(project)
      else emptyList()

    val consoleFilters: List<Filter> =
      if (needConsole) ConsoleFilterProvider.FILTER_PROVIDERS
        .extensionList
        .map { it.getDefaultFilters(project).toList() }
        .flatten()
      else emptyList()

    val filters = stacktraceFilters + consoleFilters
    return CompositeFilter(project, filters)
  }

  /**
   * A key for the followed style is used when the item has followed attributes; otherwise the
   * scheme tries to recover a key from the highlight attributes. Without hyperlink info, a plain
   * highlighter is built only if a key was found. If no key was found, the attributes are logged
   * and null is returned, which applyFilter drops. With hyperlink info, a missing key falls back
   * to the default hyperlink attributes.
   */
  private fun createModel(item: ResultItem, id: Long): FilterHighlighterModelBase? {
    val scheme = EditorColorsManager.getInstance().globalScheme
    val keyFollowed =
      if (item.getFollowedHyperlinkAttributes() != null) CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES
      else scheme.tryRecoverKey(item.getHighlightAttributes())
    val info = item.getHyperlinkInfo()
    if (info == null) {
      if (keyFollowed == null) {
        LOG.warn("" + item.getHighlightAttributes())
        return null
      }
      val properties = BackendHighlighterRegistrationsHost.createDefaultProperties(keyFollowed)
      return FilterHighlighterModel(keyFollowed.toModel(), id, properties, item.getHighlightStartOffset(), item.getHighlightEndOffset())
    } else {
      val includeInOccurenceNavigation = info.includeInOccurenceNavigation()
      val key = keyFollowed ?: CodeInsightColors.HYPERLINK_ATTRIBUTES
      val properties = BackendHighlighterRegistrationsHost.createDefaultProperties(key)
      return FilterHyperlinkModel(includeInOccurenceNavigation, key.toModel(), id, properties, item.getHighlightStartOffset(), item.getHighlightEndOffset())
    }
  }
}
