// Stand-in for the host platform's ways a backend tool window reaches a client: mirrored, per client, drawn by the
// backend (projector), or not at all.
package com.intellij.ui.viewModel.extraction

enum class ToolWindowExtractorMode(val isUnsupported: Boolean = false) {
  MIRROR, PER_CLIENT, FALLBACK, PROJECTOR_STEALING, PROJECTOR_INSTANCING, DISABLE, UNSUPPORTED(true)
}
