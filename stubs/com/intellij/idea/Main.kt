// Stand-in for the host platform's launcher: runs the application starter whose id is the first
// argument (`premain`, then `start`) with all the arguments, the application's preloaded services made in between,
// then waits until the application exits.
package com.intellij.idea

import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.impl.ApplicationImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.system.exitProcess

object Main {
  @JvmStatic
  fun main(args: Array<String>) {
    val arguments = args.toList()
    AppMode.setFlags(arguments)
    val starter = arguments.firstOrNull()?.let { ApplicationStarter.findStarter(it) } ?: IdeStarter()
    try {
      starter.premain(arguments)
      ApplicationImpl.instance.preloadServices()
      runBlocking {
        if (starter is ModernApplicationStarter) starter.start(arguments)
        else withContext(Dispatchers.EDT) { starter.main(arguments) }
      }
    }
    catch (e: Throwable) {
      System.err.println("Start failed: $e")
      e.printStackTrace()
      exitProcess(1)
    }
    ApplicationImpl.instance.exitRequested.join()
    exitProcess(0)
  }
}
