// Stand-in for the host platform's handling of a command line that reaches the running IDE:
// each argument names a project or file to open.
package com.intellij.ide

import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

class CliResult(val exitCode: Int, val message: String?) {
  companion object {
    @JvmField
    val OK = CliResult(0, null)
  }
}

class CommandLineProcessorResult(val future: CompletableFuture<CliResult>)

object CommandLineProcessor {
  private val LOG = Logger.getInstance(CommandLineProcessor::class.java)

  @JvmStatic
  fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CommandLineProcessorResult {
    val base = Path.of(currentDirectory ?: "")
    val missing = args.map { base.resolve(it) }.firstOrNull { !Files.exists(it) }
    val result = if (missing != null) CliResult(1, "Cannot find file '$missing'") else CliResult.OK
    // Nothing is opened here, unlike the platform; each path is only logged.
    if (missing == null) args.forEach { LOG.info("Opening ${base.resolve(it)}") }
    return CommandLineProcessorResult(CompletableFuture.completedFuture(result))
  }
}
