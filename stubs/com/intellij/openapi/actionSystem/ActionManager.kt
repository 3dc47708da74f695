// Stand-in for the host platform's action manager: the ids of the actions registered in META-INF/plugin.xml.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.application.impl.ApplicationImpl

/**
 * getId matches any instance of a registered class, unlike the platform, which knows only the
 * registered instance.
 */
object ActionManager {
  @JvmStatic
  fun getInstance(): ActionManager = this

  /** The id an action of this class is registered under, if any. */
  fun getId(action: AnAction): String? = ApplicationImpl.instance.actionClasses.entries.firstOrNull { it.value == action.javaClass.name }?.key
}
