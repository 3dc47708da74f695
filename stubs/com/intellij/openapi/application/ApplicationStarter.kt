// Stand-in for the host platform's application starters: a starter is registered under an id
// (`appStarter` in META-INF/plugin.xml) and found by that id from the command line.
package com.intellij.openapi.application

import com.intellij.ide.CliResult
import com.intellij.openapi.application.impl.ApplicationImpl

interface ApplicationStarter {
  val requiredModality: Int get() = NOT_IN_EDT
  val isHeadless: Boolean get() = true

  fun premain(args: List<String>) {}

  fun main(args: List<String>) {}

  fun canProcessExternalCommandLine(): Boolean = false

  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    throw UnsupportedOperationException("${javaClass.name} does not process external command lines")

  companion object {
    const val NON_MODAL: Int = 1
    const val ANY_MODALITY: Int = 2
    const val NOT_IN_EDT: Int = 3

    @JvmStatic
    fun findStarter(id: String): ApplicationStarter? = ApplicationImpl.instance.starters[id]
  }
}

abstract class ModernApplicationStarter : ApplicationStarter {
  final override val requiredModality: Int get() = ApplicationStarter.NOT_IN_EDT

  abstract suspend fun start(args: List<String>)

  final override fun main(args: List<String>): Unit = throw UnsupportedOperationException("use start()")
}
