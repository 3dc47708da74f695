// Stand-in for the rd platform's ids of actions that have none registered: a per-client service that gives each
// such action an id of its own, the same for as long as the session lives.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import java.util.Collections
import java.util.IdentityHashMap

class DynamicActionsIdHolder {
  private val ids = Collections.synchronizedMap(IdentityHashMap<AnAction, String>())

  fun getOrCreateId(action: AnAction): String = synchronized(ids) {
    ids.getOrPut(action) { "dynamic." + action.javaClass.name + "." + ids.size }
  }
}
