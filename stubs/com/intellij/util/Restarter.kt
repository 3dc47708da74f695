// Stand-in for the host platform's restarter and application accessor.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

object Restarter {
  @Volatile
  var mainAppArgs: List<String> = emptyList()
    private set

  @JvmStatic
  fun setMainAppArgs(args: List<String>) {
    mainAppArgs = args.toList()
  }
}

val application: Application get() = ApplicationManager.getApplication()
