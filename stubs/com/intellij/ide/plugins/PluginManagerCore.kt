// Stand-in for the host platform's plug-in manager: whether the IDE runs from its source tree.
package com.intellij.ide.plugins

object PluginManagerCore {
  @JvmStatic
  fun isRunningFromSources(): Boolean = java.lang.Boolean.getBoolean("idea.is.running.from.sources")
}
