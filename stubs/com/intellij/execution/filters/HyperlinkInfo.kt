// Stand-in for the host platform's hyperlink of console text: where clicking it leads.
package com.intellij.execution.filters

import com.intellij.openapi.project.Project

interface HyperlinkInfo {
  fun navigate(project: Project)

  fun includeInOccurenceNavigation(): Boolean = true
}
