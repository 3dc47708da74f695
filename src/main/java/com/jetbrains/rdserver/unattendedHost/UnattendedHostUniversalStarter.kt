/*
 * Launches the IDE through another application starter after running remote host setup from
 * UnattendedStarterUtil. Premain and start each drop the first argument, filter the rest, and use
 * the first remaining argument to pick a delegate starter, which then receives the filtered list.
 * Subclasses can change the default port and add work before delegation.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.DefaultPorts
import com.jetbrains.rdserver.ports.PortSpec
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

open class UnattendedHostUniversalStarter : ModernApplicationStarter() {
  open val defaultPort: PortSpec = DefaultPorts.UniversalStarter

  /**
   * For [a, b, c], a is dropped and [b, c] is passed through stripRemoteDevArguments.
   */
  private fun getCleanedArguments(args: List<String>): List<String> =
    UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1)).toList()

  /**
   * An empty list, or a name that findStarter cannot resolve, falls back to IdeStarter.
   */
  private fun getDelegateStarter(args: List<String>): ApplicationStarter = args.getOrNull(0)
    ?.let { command -> ApplicationStarter.findStarter(command) }
    ?: IdeStarter()

  override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()
    val adjustedArgs = getCleanedArguments(args)
    getDelegateStarter(adjustedArgs).premain(adjustedArgs)
  }

  override suspend fun start(args: List<String>) {
    // Host setup receives the tail before filtering, so it still sees the arguments that
    // stripRemoteDevArguments would remove.
    UnattendedStarterUtil.start(defaultPort, args.drop(1))
    val adjustedArgs = getCleanedArguments(args)
    beforeDelegatingInStart(adjustedArgs)

    val delegate = getDelegateStarter(adjustedArgs)
    // A legacy delegate starter is run in the context that its required modality asks for.
    if (delegate is ModernApplicationStarter) {
      delegate.start(adjustedArgs)
    }
    else {
      val context = when (delegate.requiredModality) {
        // EmptyCoroutineContext keeps the caller's current dispatcher.
        ApplicationStarter.NOT_IN_EDT -> EmptyCoroutineContext
        ApplicationStarter.ANY_MODALITY -> Dispatchers.EDT + ModalityState.any().asContextElement()
        else -> Dispatchers.EDT
      }
      withContext(context) {
        delegate.main(adjustedArgs)
      }
    }
  }

  /**
   * Subclass hook, called with the cleaned arguments before the delegate is resolved; it does
   * nothing by default.
   */
  open suspend fun beforeDelegatingInStart(args: List<String>){
  }

  override val isHeadless: Boolean = false

  override fun canProcessExternalCommandLine(): Boolean = true

  /**
   * Lines from an external invocation are cleaned the same way, and the call suspends until the
   * processor's future completes.
   */
  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val adjustedArgs = getCleanedArguments(args)
    return CommandLineProcessor.processExternalCommandLine(
      /* args = */ adjustedArgs,
      /* currentDirectory = */ currentDirectory,
    ).future.await()
  }
}
