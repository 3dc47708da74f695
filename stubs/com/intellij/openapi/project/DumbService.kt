// Stand-in for the host platform's dumb mode (indexing): while it lasts, only dumb-aware actions run.
package com.intellij.openapi.project

import java.util.Collections
import java.util.WeakHashMap

/** An action that works while indexes are being built. */
interface DumbAware

class DumbService private constructor() {
  @Volatile
  var isDumb: Boolean = false

  fun isUsableInCurrentContext(action: Any): Boolean = !isDumb || action is DumbAware

  companion object {
    private val services = Collections.synchronizedMap(WeakHashMap<Project, DumbService>())

    @JvmStatic
    fun getInstance(project: Project): DumbService = services.getOrPut(project) { DumbService() }
  }
}
