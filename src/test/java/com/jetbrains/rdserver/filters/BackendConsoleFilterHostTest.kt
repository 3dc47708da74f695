package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.FilterContext
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.FilterNavigateContext
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.daemon.toModel
import com.jetbrains.rdserver.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.nio.file.Path

class BackendConsoleFilterHostTest {
  /** Links every `at File.kt:N` to that line. */
  private class FileLinkFilter(private val navigated: MutableList<String>) : Filter {
    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
      val match = Regex("at (\\w+\\.kt:\\d+)").find(line) ?: return null
      // entireLength is the end offset of this line in the whole text, so this is where the line
      // starts. For "  at Main.kt:12" after "Exception\n", it is 10.
      val lineStart = entireLength - line.length
      val info = object : HyperlinkInfo {
        override fun navigate(project: Project) {
          navigated += match.groupValues[1]
        }
      }
      // +3 skips "at ", and range.last is inclusive, hence +1. In the example the match starts at
      // 2 in the line, so the link runs from 15 to 25, which is "Main.kt:12".
      return Filter.Result(listOf(Filter.ResultItem(lineStart + match.range.first + 3, lineStart + match.range.last + 1, info)))
    }
  }

  @Test
  fun `the client's console text gets the hyperlinks of the filters and clicking one navigates`(@TempDir dir: Path) {
    val navigated = ArrayList<String>()
    val disposable = Disposer.newDisposable()
    ConsoleFilterProvider.FILTER_PROVIDERS.registerExtension(object : ConsoleFilterProvider {
      override fun getDefaultFilters(project: Project): Array<Filter> = arrayOf(FileLinkFilter(navigated))
    }, disposable)
    try {
      val project = ProjectManager.openProject(dir)
      val session = ClientSessionsManager.getProjectSession(project, connectClient("filters").clientId)!!
      // Lets events already queued on the event dispatch thread run before the filter model is
      // used.
      EventQueue.invokeAndWait {}
      val model = session.protocolModel.filterProviderModel
      val text = "Exception\n  at Main.kt:12\n"

      val found = runBlocking { model.applyFilter.startSuspending(FilterContext(text, FilterKind.Console)) }
      // The same text filtered as a stack trace must give no links; the registered filters apply
      // to the console kind.
      val stackTraceOnly = runBlocking { model.applyFilter.startSuspending(FilterContext(text, FilterKind.StackTrace)) }

      val link = found.single() as FilterHyperlinkModel
      assertEquals("Main.kt:12", text.substring(link.start, link.end))
      assertEquals(CodeInsightColors.HYPERLINK_ATTRIBUTES.toModel(), link.key)
      assertTrue(stackTraceOnly.isEmpty())
      // navigate is a signal with no reply, so the navigation is awaited with waitFor rather than
      // checked at once.
      model.navigate.fire(FilterNavigateContext(text, FilterKind.Console, link))
      assertTrue(waitFor { navigated == listOf("Main.kt:12") })
    }
    finally {
      // Disposing unregisters the provider, so its filter does not stay registered for other
      // tests.
      Disposer.dispose(disposable)
    }
  }
}
