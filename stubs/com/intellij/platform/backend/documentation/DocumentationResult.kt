// Stand-in for the host platform's documentation result: HTML now, or a supplier that computes it later.
package com.intellij.platform.backend.documentation

sealed interface DocumentationResult {
  class Documentation(val html: String) : DocumentationResult

  class AsyncDocumentation(val supplier: suspend () -> Documentation?) : DocumentationResult

  companion object {
    @JvmStatic
    fun documentation(html: String): Documentation = Documentation(html)

    @JvmStatic
    fun asyncDocumentation(supplier: suspend () -> Documentation?): DocumentationResult = AsyncDocumentation(supplier)
  }
}
